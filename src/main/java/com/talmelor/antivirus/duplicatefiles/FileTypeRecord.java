/*
 * Pairs a file with one of FileRecord's type codes; DuplicateScanner.scan reads both to build
 * records and to bucket files by type and size.
 */
package com.talmelor.antivirus.duplicatefiles;

import java.io.File;

public class FileTypeRecord {
	
	private int    fileType;
    private File   file;
	
	public FileTypeRecord(File file, int fileType) {
		this.file   = file;
		this.fileType = fileType;
	}
	
	public File getFile() {
		return file;
	}
		
	public int getFileType() {
		return fileType;
	}
	
	@Override
	public String toString() {
		return "DfileTypeRecord: File=" + file.getAbsolutePath() + "|fileType=" + fileType;
	}
}
