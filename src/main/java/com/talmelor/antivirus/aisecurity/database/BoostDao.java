/*
 * Keeps a per-package boost flag in the "boost" table and reads it back joined onto rows of the
 * "appicon" table, using the table and shared handle that DatabaseManager sets up. Writes are
 * keyed by packageName: update only changes an existing row, so a caller checks exists and calls
 * insert when it returns false. Both list queries start from appicon and left-join boost, so each
 * AppInfo carries the icon-table fields plus the flag.
 */
package com.talmelor.antivirus.aisecurity.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.talmelor.antivirus.appmanager.struct.AppInfo;
import com.talmelor.antivirus.aisecurity.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoostDao {

	/**
	 * DatabaseManager builds the boost table's create statement from this map, so the column order
	 * follows HashMap iteration.
	 */
	final static Map<String, String> columnTypes = new HashMap<String, String>() {
		{

			put("packageName", "text primary key not null default ''");
			put("isBoost", "text not null default ''");
		}
	};

	private final String[] columnNames = columnTypes.keySet().toArray(new String[columnTypes.size()]);

	public List<AppInfo> queryBoosted() {
		List<AppInfo> list = new ArrayList<AppInfo>();
		// Expands to SELECT appicon.packageName AS pName,* FROM appicon LEFT JOIN boost ON
		// appicon.packageName = boost.packageName WHERE isBoost = '1', so only packages whose
		// boost row holds "1" come back.
		String sql = String.format("SELECT %s.%s AS %s,* FROM %s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s = '%s'", "appicon", "packageName", "pName", "appicon", "boost", "appicon", "packageName", "boost",
				"packageName", "isBoost", "1");
		try {
			Cursor cursor = DatabaseManager.database.rawQuery(sql, new String[] {});
			while (cursor.moveToNext()) {
				list.add(readRecord(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void update(String packageName, String isBoost) {
		LogUtil.e("RecordDatabase", "updateBoostRecord:" + packageName);
		DatabaseManager.database.update("boost", toContentValues(packageName, isBoost), "packageName=?", new String[] { packageName });
	}

	public boolean exists(String packageName) {
		LogUtil.e("RecordDatabase", "existBoostRecord:" + packageName);
		Cursor c = DatabaseManager.database.query("boost", columnNames, "packageName=?", new String[] { packageName }, null, null, null);
		boolean existed = c.moveToNext();
		c.close();
		return existed;
	}

	public List<AppInfo> queryUserApps() {
		List<AppInfo> list = new ArrayList<AppInfo>();
		// Same join, filtered on the appicon type column instead, so every user-type app is listed
		// whether or not it has a boost row.
		String sql = String.format("SELECT %s.%s AS %s,* FROM %s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s = '%s'", "appicon", "packageName", "pName", "appicon", "boost", "appicon", "packageName", "boost",
				"packageName", "type", "APPMANAGER_USER_TYPE");
		try {
			Cursor cursor = DatabaseManager.database.rawQuery(sql, new String[] {});
			while (cursor.moveToNext()) {
				list.add(readRecord(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.e(list.toString());
		return list;
	}

	public void insert(String packageName, String isBoost) {
		LogUtil.e("RecordDatabase", "insertBoostRecord:" + packageName);
		DatabaseManager.database.insert("boost", null, toContentValues(packageName, isBoost));
	}

	/**
	 * Reads pName, not packageName, because the * projection has a packageName column from each
	 * table and the boost one is null for unjoined apps; a null isBoost becomes "0" for the same
	 * reason.
	 */
	private AppInfo readRecord(Cursor c) {
		AppInfo appinfo = new AppInfo();
		appinfo.setPackageName(c.getString(c.getColumnIndex("pName")));
		appinfo.setAppName(c.getString(c.getColumnIndex("label")));
		appinfo.setInstallDate(c.getString(c.getColumnIndex("installTime")));
		appinfo.setVersionName(c.getString(c.getColumnIndex("versionName")));
		appinfo.setIconBytes(c.getBlob(c.getColumnIndex("imageBytes")));
		appinfo.setBoost(c.getString(c.getColumnIndex("isBoost")));
		if (appinfo.getBoost() == null) {
			appinfo.setBoost("0");
		}
		return appinfo;
	}

	private ContentValues toContentValues(String packageName, String isBoost) {
		ContentValues cv = new ContentValues();
		cv.put("packageName", packageName);
		cv.put("isBoost", isBoost);
		return cv;
	}
}
