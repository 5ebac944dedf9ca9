/*
 * Keeps one package size string per package in the "size" table, keyed by packageName. Callers use
 * exists to choose between insert and update, and querySize reads the stored string back.
 */
package com.talmelor.antivirus.aisecurity.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.talmelor.antivirus.aisecurity.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SizeDao {
	static final Map<String, String> columnTypes = new HashMap<String, String>() {
		{

			put("packageName", "text primary key not null default ''");
			put("packageSize", "text not null default ''");
		}
	};

	static final String[] columnNames = columnTypes.keySet().toArray(new String[columnTypes.size()]);

	/**
	 * Shared by insert and update so both write the same two columns.
	 */
	static ContentValues toContentValues(String packageName, String packageSize) {
		ContentValues cv = new ContentValues();
		cv.put("packageSize", packageSize);
		cv.put("packageName", packageName);
		return cv;
	}

	public boolean exists(String packageName) {
		Cursor c = DatabaseManager.database.query("size", columnNames, "packageName=?", new String[] { packageName }, null, null, null);
		boolean existed = c.moveToNext();
		c.close();
		return existed;
	}

	/**
	 * Returns null when the package has no row; only packageSize is selected, hence column index
	 * 0.
	 */
	public String querySize(String packageName) {
		String size = null;
		Cursor cursor = DatabaseManager.database.query("size", new String[] { "packageSize" }, "packageName=?", new String[] { packageName }, null, null, null);
		if (cursor.moveToNext()) {
			size = cursor.getString(0);
		}
		cursor.close();
		return size;
	}

	/**
	 * Changes nothing when no row has this packageName.
	 */
	public void update(String packageName, String packageSize) {
		LogUtil.d("RecordDatabase", "updateSizeRecord:" + packageName);
		DatabaseManager.database.update("size", toContentValues(packageName, packageSize), "packageName=?", new String[] { packageName });
	}

	public void remove(String packageName) {
		LogUtil.d("RecordDatabase", "removeSizeRecord:" + packageName);
		DatabaseManager.database.delete("size", "packageName=?", new String[] { packageName });
	}

	/**
	 * A package that already has a row gets no second row, because packageName is the primary key.
	 */
	public void insert(String packageName, String packageSize) {
		LogUtil.d("RecordDatabase", "addSizeRecord:" + packageName);
		DatabaseManager.database.insert("size", null, toContentValues(packageName, packageSize));
	}

}
