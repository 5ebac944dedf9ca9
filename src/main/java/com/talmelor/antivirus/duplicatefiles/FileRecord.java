/*
 * Holds one scanned file's data, together with the type codes and the database column names that
 * DuplicateFileDatabase uses. Only the id, path, name, type, size and group index are written to
 * the table. The view type, size text, group count and checked flag live only in memory and are
 * used for the list display and for selection.
 */
package com.talmelor.antivirus.duplicatefiles;

public class FileRecord {
    private int viewType;
	private int fileType;
    private String filePath;
    private String fileName;
    /**
     * Set by DuplicateScanner to the MD5 of the file path, and used as the table's primary key.
     */
    private String pathMd5;
    private long fileSize;
    private String sizeText;
    /**
     * filterSmallGroups sets this to the group size minus one.
     */
    private int groupCount;
    /**
     * Saved in the label column; 0 by default, while DuplicateScanner numbers the duplicate groups
     * from 1.
     */
    private int groupIndex;
    private boolean checked;

	public static final int TYPE_OTHER    = 0;
	public static final int TYPE_APK	  = 1;
	public static final int TYPE_IMAGE    = 2;
    public static final int TYPE_AUDIO    = 3;
	public static final int TYPE_VIDEO	  = 4;
	public static final int TYPE_DOC      = 5;
	public static final int TYPE_TEMP     = 6;

    /**
     * Column names shared with DuplicateFileDatabase's schema map, its ContentValues and its
     * cursor reads.
     */
    public static final String DfsCol_Id        = "id";
    public static final String DfsCol_FilePath  = "filePath";
    public static final String DfsCol_FileName  = "fileName";
    public static final String DfsCol_FileType  = "fileType";
    public static final String DfsCol_FileSize  = "fileSize";
    public static final String DfsCol_Label     = "label";


	public FileRecord() {
		
	}
	
	/**
	 * Builds a row that carries only view and group fields; its path, name and id stay null.
	 */
	public FileRecord(int lvType, int grpIndex, int grpCount) {
		this.viewType   = lvType;
		this.groupIndex = grpIndex;
		this.groupCount = grpCount;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
    }
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setViewType(int lvType) {
		this.viewType = lvType;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public long getFileSize() {
		return fileSize;
	}
	
	public void setGroupIndex(int index) {
		this.groupIndex = index;
	}
	
	public void setSizeText(String szText) {
		this.sizeText = szText;
	}
	
	public int getFileType() {
		return this.fileType;
	}
	
	public void setGroupCount(int count) {
		this.groupCount = count;
	}
	
	public void setPathMd5(String md5) {
		this.pathMd5 = md5;
	}
	
	public int getViewType() {
		return this.viewType;
	}
	
	public boolean isChecked() {
		return this.checked;
	}
	
	public int getGroupIndex() {
		return this.groupIndex;
	}
	
	public int getGroupCount() {
		return groupCount;
	}
	
	public String getPathMd5() {
		return this.pathMd5;
	}
	
    @Override
    public String toString() {
        return "fileType=" + this.fileType + "|lvType=" + this.viewType + "|groupIndex=" + this.groupIndex + "|groupCount=" + this.groupCount + "|filePath=" + this.filePath
                + "|fileName=" +this.fileName + "|sFileSize=" + this.sizeText + "|lFileSize=" + this.fileSize + "|pathMd5=" + this.pathMd5;
    }

}
