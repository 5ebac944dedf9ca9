package com.talmelor.antivirus.aisecurity.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.talmelor.antivirus.appmanager.struct.AppInfo;
import com.talmelor.antivirus.aisecurity.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the appicon table, one row per package name, each tagged with a type string.
 */
public class AppIconDao {

	final static Map<String, String> columnTypes = new HashMap<String, String>() {
		{
			put("packageName", "text primary key not null default ''");
			put("label", "text not null default ''");
			put("installTime", "text not null default ''");
			put("versionName", "text not null default ''");
			put("imageBytes", "blob");
			put("type", "text not null default ''");
		}
	};

	/**
	 * HashMap key order is unspecified, so this projection's order is too. For that reason
	 * readRecord finds columns by name, not by position.
	 */
	private final String[] columnNames = columnTypes.keySet().toArray(new String[columnTypes.size()]);

	public List<AppInfo> queryByType(String type) {
		List<AppInfo> list = new ArrayList<AppInfo>();
		// Returns an empty list when no row matches. The type column is used as a filter but is
		// not copied into AppInfo.
		Cursor cursor = DatabaseManager.database.query("appicon", columnNames, "type=?", new String[] { type }, null, null, null);
		while (cursor.moveToNext()) {
			list.add(readRecord(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * If the drop throws, for example when the table is absent, the create is skipped as well and
	 * the error is only printed. Both run in one transaction, so a query from another thread never
	 * finds the table gone.
	 */
	public void recreateTable() {
		DatabaseManager.database.beginTransaction();
		try {
			DatabaseManager.database.execSQL("drop table appicon");
			DatabaseManager.database.execSQL(DatabaseManager.appIconTableSql);
			DatabaseManager.database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseManager.database.endTransaction();
		}
	}

	public void upsert(AppInfo appinfo, String type) {
		LogUtil.d("RecordDatabase", "updateAppIconRecord:" + appinfo.getPackageName());
		try {
			// The update below runs only when insertOrThrow throws, as it does for a package that
			// already has a row. Both calls write the same values, keyed by packageName.
			DatabaseManager.database.insertOrThrow("appicon", null, toContentValues(appinfo, type));
		} catch (Exception e) {
			DatabaseManager.database.update("appicon", toContentValues(appinfo, type), "packageName=?", new String[] { appinfo.getPackageName() });
		}
	}

	public void insert(AppInfo appinfo, String type) {
		LogUtil.d("RecordDatabase", "addAppIconRecord:" + appinfo.getPackageName());
		DatabaseManager.database.insert("appicon", null, toContentValues(appinfo, type));
	}

	public void removeByPackage(String packageName) {
		LogUtil.d("RecordDatabase", "removeAppIconRecord:" + packageName);
		DatabaseManager.database.delete("appicon", "packageName=?", new String[] { packageName });
	}

	private AppInfo readRecord(Cursor c) {
		AppInfo appinfo = new AppInfo();
		appinfo.setPackageName(c.getString(c.getColumnIndex("packageName")));
		appinfo.setAppName(c.getString(c.getColumnIndex("label")));
		appinfo.setInstallDate(c.getString(c.getColumnIndex("installTime")));
		appinfo.setVersionName(c.getString(c.getColumnIndex("versionName")));
		appinfo.setIconBytes(c.getBlob(c.getColumnIndex("imageBytes")));
		return appinfo;
	}

	private ContentValues toContentValues(AppInfo appinfo, String type) {
		ContentValues cv = new ContentValues();
		cv.put("packageName", appinfo.getPackageName());
		cv.put("label", appinfo.getAppName());
		cv.put("installTime", appinfo.getInstallDate());
		cv.put("versionName", appinfo.getVersionName());
		cv.put("imageBytes", appinfo.getIconBytes());
		cv.put("type", type);
		return cv;
	}
}
