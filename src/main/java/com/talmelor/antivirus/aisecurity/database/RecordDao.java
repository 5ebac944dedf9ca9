/*
 * Persists scan results as ScanItem rows in two tables of identical columns: "record", and
 * "ignore" for items passed to addIgnored. toContentValues and readRecord are the one mapping
 * between ScanItem fields and columns, and readRecord also turns stored icon bytes into a
 * drawable. addIgnored moves an item from record to ignore, and removeInvalid deletes record rows
 * whose file is gone. Every call uses the shared handle that DatabaseManager opens.
 */
package com.talmelor.antivirus.aisecurity.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.talmelor.antivirus.aisecurity.util.BitmapUtils;
import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecordDao {

	/**
	 * packageName is the primary key, so each table holds at most one row per package and add for
	 * a package already present inserts nothing.
	 */
	static final Map<String, String> columnTypes = new HashMap<String, String>() {
		{
			put("certificate", "text not null default ''");
			put("dexSha1", "text not null default ''");
			put("filePath", "text not null default ''");
			put("imageBytes", "blob");
			put("label", "text not null default ''");
			put("md5", "text not null default ''");
			put("packageName", "text primary key not null default ''");
			put("virusName", "text not null default ''");
			put("safeType", "text not null default ''");
		}
	};
	static final String[] columnNames = columnTypes.keySet().toArray(new String[columnTypes.size()]);

	static ContentValues toContentValues(ScanItem scanItem) {
		ContentValues cv = new ContentValues();
		cv.put("certificate", scanItem.certificate);
		cv.put("dexSha1", scanItem.dexSha1);
		cv.put("filePath", scanItem.filePath);
		cv.put("imageBytes", scanItem.imageBytes);
		cv.put("label", scanItem.label);
		cv.put("md5", scanItem.md5);
		cv.put("packageName", scanItem.packageName);
		cv.put("virusName", scanItem.virusName);
		cv.put("safeType", scanItem.safeType);
		return cv;
	}

	/**
	 * Works for rows of both tables because they share these columns.
	 */
	static ScanItem readRecord(Cursor c) {
		ScanItem scanItem = new ScanItem();
		scanItem.certificate = c.getString(c.getColumnIndex("certificate"));
		scanItem.dexSha1 = c.getString(c.getColumnIndex("dexSha1"));
		scanItem.filePath = c.getString(c.getColumnIndex("filePath"));
		// A failing blob read leaves imageBytes null, which also leaves icon unset below.
		try {
			scanItem.imageBytes = c.getBlob(c.getColumnIndex("imageBytes"));
		} catch (Exception e) {
			scanItem.imageBytes = null;
		}
		scanItem.label = c.getString(c.getColumnIndex("label"));
		scanItem.md5 = c.getString(c.getColumnIndex("md5"));
		scanItem.packageName = c.getString(c.getColumnIndex("packageName"));
		scanItem.virusName = c.getString(c.getColumnIndex("virusName"));
		scanItem.safeType = c.getString(c.getColumnIndex("safeType"));
		if (scanItem.imageBytes != null) {
			Bitmap bitmap;
			// If decoding runs out of memory or throws, BitmapUtils.byte2Bitmap gets the same
			// bytes; decodeByteArray returns null for bytes it cannot decode, and the drawable is
			// still built.
			try {
				bitmap = BitmapFactory.decodeByteArray(scanItem.imageBytes, 0, scanItem.imageBytes.length);
			} catch (OutOfMemoryError e2) {
				bitmap = BitmapUtils.byte2Bitmap(scanItem.imageBytes);
			} catch (Exception e3) {
				bitmap = BitmapUtils.byte2Bitmap(scanItem.imageBytes);
			}
			scanItem.icon = new BitmapDrawable(bitmap);
		}
		return scanItem;

	}

	/**
	 * Reads every record row and decodes each icon, so cost grows with the number of stored items.
	 */
	public List<ScanItem> queryAll() {
		List<ScanItem> list = new LinkedList<ScanItem>();
		Cursor c = DatabaseManager.database.query("record", columnNames, null, null, null, null, null);
		while (c.moveToNext()) {
			list.add(readRecord(c));
		}
		c.close();
		return list;
	}

	public boolean exists(String packageName) {
		Cursor c = DatabaseManager.database.query("record", columnNames, "packageName=?", new String[] { packageName }, null, null, null);
		boolean existed = c.moveToNext();
		c.close();
		return existed;
	}

	/**
	 * Works on the full list from queryAll, whose cursor is already closed, so deleting inside the
	 * loop is not read back; rows with a null or empty filePath are kept.
	 */
	public void removeInvalid() {
		for (ScanItem item : queryAll()) {
			if (item.filePath != null && item.filePath.length() > 0 && (!new File(item.filePath).exists())) {
				removeRecord(item);
			}
		}
	}

	public List<ScanItem> query(String safeType) {
		List<ScanItem> list = new LinkedList<ScanItem>();
		Cursor c = DatabaseManager.database.query("record", columnNames, "safeType=?", new String[] { safeType }, null, null, null);
		while (c.moveToNext()) {
			list.add(readRecord(c));
		}
		c.close();
		return list;
	}

	/**
	 * Matches on packageName; a package with no record row is left absent.
	 */
	public void update(ScanItem scanItem) {
		LogUtil.d("RecordDatabase", "updateRecord:" + scanItem.packageName);
		DatabaseManager.database.update("record", toContentValues(scanItem), "packageName=?", new String[] { scanItem.packageName });
	}

	public void removeRecord(ScanItem scanItem) {
		removeByPackage(scanItem.packageName);
	}

	public void removeByPackage(String packageName) {
		LogUtil.d("RecordDatabase", "removeRecord:" + packageName);
		DatabaseManager.database.delete("record", "packageName=?", new String[] { packageName });
	}

	/**
	 * count(*) always yields one row, so moveToFirst succeeds and a safeType with no rows gives 0.
	 */
	public int countBySafeType(String safeType) {
		Cursor cursor = DatabaseManager.database.rawQuery(String.format("select count(*) from %s where safeType=?", "record"), new String[] { safeType });
		cursor.moveToFirst();
		int size = cursor.getInt(0);
		cursor.close();
		return size;
	}

	/**
	 * Copies the item into ignore and then deletes its record row; for a package already ignored
	 * neither table changes, even if a record row still exists.
	 */
	public void addIgnored(ScanItem scanItem) {
		if (!isIgnored(scanItem.packageName)) {
			DatabaseManager.database.insert("ignore", null, toContentValues(scanItem));
			if (exists(scanItem.packageName)) {
				removeByPackage(scanItem.packageName);
			}
		}
	}

	public boolean isIgnored(String packageName) {
		// A null projection returns every column, which readRecord needs.
		Cursor c = DatabaseManager.database.query("ignore", null, "packageName=?", new String[] { packageName }, null, null, null);
		boolean existed = c.moveToNext();
		c.close();
		return existed;
	}

	public void removeIgnored(String packageName) {
		DatabaseManager.database.delete("ignore", "packageName=?", new String[] { packageName });
	}

	public List<ScanItem> queryIgnored() {
		List<ScanItem> list = new LinkedList<ScanItem>();
		Cursor c = DatabaseManager.database.query("ignore", null, null, null, null, null, null);
		while (c.moveToNext()) {
			list.add(readRecord(c));
		}
		c.close();
		return list;
	}

	public void add(ScanItem scanItem) {
		LogUtil.d("RecordDatabase", "addRecord:" + scanItem.packageName);
		DatabaseManager.database.insert("record", null, toContentValues(scanItem));
	}

}
