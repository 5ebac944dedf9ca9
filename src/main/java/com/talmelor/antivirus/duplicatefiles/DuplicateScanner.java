package com.talmelor.antivirus.duplicatefiles;

import android.util.Pair;

import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.aisecurity.util.SizeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuplicateScanner {

		
	// Gives every group of more than one file its own index and saves its records
    private void assignGroupIndexes(HashMap<String, ArrayList<FileRecord>> matrix) {
    	int i = 0; // Index starts from 1
    	for (Map.Entry<String, ArrayList<FileRecord>> entry: matrix.entrySet()) {
    		if (entry.getValue().size() <= 1) continue;
    	    ++i; 
    	    // save to db
    		for (FileRecord item: entry.getValue()) {
    			item.setGroupIndex(i); // This field is used to differentiate groups
    			DuplicateFileDatabase.getInstance().saveRecord(item);
    		}
    	}
    }
    
    /**
     *  Summarize all selected files then calculate the sum file size
     */
	public Pair<String, String> summarize(Map<String, FileRecord> set) {
        long totalSize = 0;
        int  totalFiles = 0;
        
        if (set.size() > 0) {
        	totalFiles = set.size();
        	
    		for (Map.Entry<String, FileRecord> item: set.entrySet()) {
    			totalSize += item.getValue().getFileSize();
    		}
    	}

        return new Pair<String, String>(String.valueOf(totalFiles), SizeFormatter.makeSizeToString(totalSize));
	}
    
    
	/**
	 * Two passes: files are bucketed by type and size, then only buckets with more than one file
	 * are hashed by content. Any exception ends the whole scan, and groups already saved stay in
	 * the database.
	 */
	public void scan(List<FileTypeRecord> list) {

        HashMap<String, ArrayList<FileRecord>> type2file = new HashMap<>();

    	HashMap<String, ArrayList<FileRecord>> md5Table = new HashMap<String, ArrayList<FileRecord>> ();

    	// step 1: grouping the same file types based on file size
        try {
	        for(int i = 0; i < list.size(); ++i){

                FileTypeRecord typeRecord = list.get(i);

                String filePath = typeRecord.getFile().getAbsolutePath();
                long fileSize = typeRecord.getFile().length();
                String sFileSize = SizeFormatter.formatFileSize(fileSize);

				FileRecord fRecNew = new FileRecord();
                fRecNew.setFileSize(fileSize);
                fRecNew.setFileName(typeRecord.getFile().getName());
                fRecNew.setFilePath(filePath);
                fRecNew.setSizeText(sFileSize);
                fRecNew.setPathMd5(AppUtils.getStringMd5(filePath)); // path md5 is the record id in the DB
                fRecNew.setFileType(typeRecord.getFileType());

				// A unique file type-size tuple as the key
                // distribute the fileinfo according to the type and size
                String tagName = String.format("%s%s",typeRecord.getFileType(),fileSize);

                if (type2file.containsKey(tagName)) {
                	type2file.get(tagName).add(fRecNew);
                } else {
                	ArrayList<FileRecord> group = new ArrayList<FileRecord>();
                	group.add(fRecNew);
                	type2file.put(tagName, group);
                }
	        }

	        // step 2: grouping the same files based on file content MD5 values
	        for (Map.Entry<String, ArrayList<FileRecord>> item: type2file.entrySet()) {
                if (item.getValue().size() <= 1) continue;
                for (FileRecord itItem : item.getValue()) {
                    // Content MD5 plus type code, so files with equal content but different type
                    // codes stay in separate groups.
                    String md5 = AppUtils.getFileMd5(itItem.getFilePath());
                	String key = String.format("%s%s", md5, itItem.getFileType());
                	
                    if (md5Table.containsKey(key)) {
                        md5Table.get(key).add(itItem);
                    } else {
                    	ArrayList<FileRecord> group = new ArrayList<FileRecord>();
                    	group.add(itItem);
                    	md5Table.put(key, group);
                    }
                }
	        }

            LogUtil.e("scanDuplicateFiles  map_size=" + md5Table.size());

			assignGroupIndexes(md5Table);
		
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * True when the number of checked items with this group index equals itCount; with itCount 0
	 * and nothing checked it is also true.
	 */
	public boolean isGroupFullyChecked(List<FileRecord> srclist, int index, int itCount) {
		int current = 0;
		for (FileRecord item: srclist) {
			if (item.getGroupIndex() == index && item.isChecked()) {
    			++current;
    		}
		}
		return (current == itCount);
	}

    /**
     * Groups the whole list by group index, so every item with the same index counts toward its
     * group's size.
     */
    public void filterSmallGroups(List<FileRecord> srclist) {
    	HashMap<Integer, ArrayList<FileRecord>> matrix = new HashMap<Integer, ArrayList<FileRecord>> ();

        for (int i = 0; i < srclist.size(); ++i) {
        	FileRecord item = srclist.get(i);
        	int key = item.getGroupIndex();
        	
        	if (matrix.containsKey(key)) {
        		matrix.get(key).add(item);
        	} else {
        		ArrayList<FileRecord> list = new ArrayList<FileRecord>();
        		list.add(item);
        		matrix.put(key, list);
        	}
        }
        
    	// groups with two items or fewer are dropped from the list and the database
    	for (Map.Entry<Integer, ArrayList<FileRecord>> item: matrix.entrySet()) {
    	    if (item.getValue().size() <= 2) {
    	    	for (FileRecord e: item.getValue()) {
        			if (srclist.contains(e)) {
            	        // FileRecord does not override equals, so this removes the same object,
            	        // not an equal-looking one.
            	        srclist.remove(e);
        			}
	    		    DuplicateFileDatabase.getInstance().deleteRecord(e);
    	    	}
    	    } else {
    	    	// a kept group counts the files left in it, its header row aside
    	    	for (FileRecord e: item.getValue()) {
    	    		e.setGroupCount(item.getValue().size() - 1);
    	    	}
    	    }
    	}

		
	}
}
