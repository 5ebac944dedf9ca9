/*
 * Keeps scanned-file records in one SQLite table in the app's files directory, one row per file
 * keyed by its path MD5. getInstance lazily opens the database and creates the table from
 * DfsTableMap, and Uninit closes it so a later getInstance reopens it. Writes turn a FileRecord
 * into ContentValues, and reads rebuild one with toRecord. The grouped queries bucket records by
 * their stored group label. Most methods print and swallow exceptions, returning an empty map,
 * zero or nothing.
 */
package com.talmelor.antivirus.duplicatefiles;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.talmelor.antivirus.aisecurity.MyApplication;
import com.talmelor.antivirus.aisecurity.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Duplicated files database wrapper, for storing and querying scanned file records
 * 
 */
public class DuplicateFileDatabase {
	/**
	 * Shared instance; null before the first getInstance and again after Uninit.
	 */
	private static volatile DuplicateFileDatabase instance = null;
	
	private SQLiteDatabase db = null;
	
	/**
	 * Both statics are filled by getInstance before the constructor runs, because the constructor
	 * reads them.
	 */
	private static String dbPath = null;
	private static String createSql = null;
	
	public static final String DFS_TABLE_NAME = "dfs_table";
	
	/**
	 * Maps each column name to its SQL definition; it drives both the create statement and the
	 * query projection, and all six columns are text with an empty-string default.
	 */
	public static final Map<String, String> DfsTableMap = new HashMap<String, String>() {
		{
			this.put(FileRecord.DfsCol_Id, "text primary key not null default ''");
			this.put(FileRecord.DfsCol_FilePath, "text not null default ''");
			this.put(FileRecord.DfsCol_FileName, "text not null default ''");
			this.put(FileRecord.DfsCol_FileType, "text not null default ''");
			this.put(FileRecord.DfsCol_FileSize, "text not null default ''");
			this.put(FileRecord.DfsCol_Label, "text not null default ''");
		}
	};
	/**
	 * Projection for every query; its order follows HashMap iteration, which is harmless because
	 * toRecord finds columns by name.
	 */
	private static final String[] columns = DfsTableMap.keySet().toArray(new String[DfsTableMap.size()]);
	
	private DuplicateFileDatabase() {
		db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		// "if not exists" leaves an existing table and its rows untouched, so reopening keeps
		// earlier scan results.
		db.execSQL(createSql);
	}

    public static void Uninit() {
        if (instance != null) {
            instance.db.close();
        }
        // Clearing the instance makes the next getInstance recompute the path and open a fresh
        // connection.
        instance = null;
    }

	private FileRecord toRecord(Cursor c) {
		FileRecord r = new FileRecord();
		r.setPathMd5(c.getString(c.getColumnIndex(FileRecord.DfsCol_Id)));
		r.setFilePath(c.getString(c.getColumnIndex(FileRecord.DfsCol_FilePath)));
		r.setFileName(c.getString(c.getColumnIndex(FileRecord.DfsCol_FileName)));
		// The type is stored as text, so it is parsed back; a non-numeric value throws, and the
		// grouped queries catch that.
		r.setFileType(Integer.valueOf(c.getString(c.getColumnIndex(FileRecord.DfsCol_FileType))));
		// Size and label sit in text columns but hold digits, so getLong and getInt read them as
		// numbers.
		r.setFileSize(c.getLong(c.getColumnIndex(FileRecord.DfsCol_FileSize)));
		r.setGroupIndex(c.getInt(c.getColumnIndex(FileRecord.DfsCol_Label)));
		return r;
	}
	
	private static String buildCreateTableSql(String tableName, Map<String, String> map) {
		StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists " + tableName +"(");
		for (Map.Entry<String, String> entry: map.entrySet()) {
			sql.append(String.format("%s %s,", entry.getKey(), entry.getValue()));
		}
		// Replaces the trailing comma with the closing parenthesis, e.g. "t(a x,b y," becomes "t(a
		// x,b y)".
		sql.setCharAt(sql.length() - 1, ')');
	    LogUtil.d("DfsDatabase", sql.toString());
		return sql.toString();
	}
	
	private static ContentValues toContentValues(FileRecord r) {
		ContentValues values = new ContentValues();
		values.put(FileRecord.DfsCol_Id, r.getPathMd5());
		values.put(FileRecord.DfsCol_FilePath, r.getFilePath());
		values.put(FileRecord.DfsCol_FileName, r.getFileName());
		values.put(FileRecord.DfsCol_FileType, String.valueOf(r.getFileType()));
		// A Long put into a text column is stored as text, e.g. 2048 becomes '2048'.
		values.put(FileRecord.DfsCol_FileSize, r.getFileSize());
		values.put(FileRecord.DfsCol_Label, r.getGroupIndex());
		return values;
	}

	public static DuplicateFileDatabase getInstance() {
		if (instance == null) {
	        dbPath = MyApplication.sFilesDir + "/dfs.db";
	        createSql = buildCreateTableSql(DFS_TABLE_NAME, DfsTableMap);
			instance = new DuplicateFileDatabase();
		}
		return instance;
	}
	
    public int count() {
        int count = 0;
        try {
            // count(*) always yields exactly one row; any exception leaves the result at 0.
            String sql = "select count(*) from " + DFS_TABLE_NAME;
            Cursor c = db.rawQuery(sql, null);
            c.moveToFirst();
            count = c.getInt(0);
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

	/**
	 * query the records of the given file type and group them, group-label as the key-value
	 * @return HashMap<Integer, ArrayList<FileRecord>>
	 */
	public HashMap<Integer, ArrayList<FileRecord>> queryByFileType(int fileType) {
		HashMap<Integer, ArrayList<FileRecord>> matrix = new HashMap<Integer, ArrayList<FileRecord>>();
        try {
        	// The type is compared as text, which matches because toContentValues stores
        	// String.valueOf, e.g. type 2 is stored as "2" and queried as "2".
        	Cursor cursor = db.query(DFS_TABLE_NAME, 
        			                 columns, 
        			                 String.format("%s=?", FileRecord.DfsCol_FileType), 
        			                 new String[] {String.valueOf(fileType)}, 
        			                 null, 
        			                 null, 
        			                 null);
            // Rows sharing a label go into one list, e.g. labels 1, 1, 2 give {1:[a,b], 2:[c]}.
            while (cursor != null && cursor.moveToNext()) {
            	FileRecord fr = toRecord(cursor);
				
                int key = fr.getGroupIndex();
                if (matrix.containsKey(key)) {
                	matrix.get(key).add(fr);
                } else {
                	ArrayList<FileRecord> arrayList = new ArrayList<FileRecord>(); 
                	arrayList.add(fr);
                	matrix.put(key, arrayList);
                }
            }
            cursor.close();
        } catch (Exception e) {
        	e.printStackTrace();
            Log.e("janedoe", "getClassifiedData------" + e.getLocalizedMessage());
        }
        return matrix;
	}
	
	/**
	 * Insert a record
	 * @param record A FileRecord object to be inserted to database
	 */
	public void insertRecord(FileRecord record) {
		try {
			// An id already present breaks the primary key; SQLiteDatabase.insert reports that by
			// returning -1 rather than throwing, which is why saveRecord checks first.
			db.insert(DFS_TABLE_NAME, null, toContentValues(record));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Check if a record with the identifier already exists
	 * @param id Identifier of the file record 
	 * @return True if it exists, false otherwise
	 */
	public boolean exists(String id) {
		Cursor cursor = db.query(DFS_TABLE_NAME,
								 columns,
								 String.format("%s=?", FileRecord.DfsCol_Id), 
								 new String[]{id},
								 null,
								 null,
								 null);
		// The id is the primary key, so there is at most one row, and moveToNext is true only on a
		// match.
		boolean ret = cursor.moveToNext();
		cursor.close();
		return ret;
	}
	
	/**
	 * query all records and group them, group-label as the key-value
	 * @return HashMap<Integer, ArrayList<FileRecord>>
	 */
	public HashMap<Integer, ArrayList<FileRecord>> queryAllGrouped() {
		HashMap<Integer, ArrayList<FileRecord>> matrix = new HashMap<Integer, ArrayList<FileRecord>>();
        try {
        	Cursor cursor = db.query(DFS_TABLE_NAME, columns, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
            	FileRecord fr = toRecord(cursor);
				
                int key = fr.getGroupIndex();
                if (matrix.containsKey(key)) {
                	matrix.get(key).add(fr);
                } else {
                	ArrayList<FileRecord> arrayList = new ArrayList<FileRecord>(); 
                	arrayList.add(fr);
                	matrix.put(key, arrayList);
                }
            }
            cursor.close();
        } catch (Exception e) {
			e.printStackTrace();
        }
        return matrix;
	}

	
	/**
	 * Update a record
	 * @param record A FileRecord object to be updated in database
	 */
	public void updateRecord(FileRecord record) {
		try {
			// Every column is rewritten, including the id with its own value; when no row has that
			// id, nothing changes.
			db.update(DFS_TABLE_NAME, toContentValues(record), String.format("%s=?", FileRecord.DfsCol_Id), new String[] {record.getPathMd5()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drop current duplicated files table and re-create an empty one
	 */
    public void resetTable() {
    	try {
            // Dropping discards every record; createSql then rebuilds the same empty schema.
            db.execSQL("drop table " + DFS_TABLE_NAME);
            db.execSQL(createSql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delete the record with the same identifier, if it exists
	 */
	public void deleteRecord(FileRecord record) {
		// An empty id or an absent row returns early without touching the database.
		if (TextUtils.isEmpty(record.getPathMd5()) || !exists(record.getPathMd5()))
			return;
		db.delete(DFS_TABLE_NAME,
				String.format("%s=?", FileRecord.DfsCol_Id),
				new String[] { record.getPathMd5() });
	}

	/**
	 * Update the record if one with the same identifier exists, insert it otherwise
	 */
	public void saveRecord(FileRecord record) {
		if (TextUtils.isEmpty(record.getPathMd5()))
			return;
		// Acts as an upsert by id, so rescanning the same path overwrites its row instead of
		// adding one.
		if (exists(record.getPathMd5()))
			updateRecord(record);
		else
			insertRecord(record);
	}

}
