/*
 * Keeps a per-package payment flag in the "payment" table and joins it onto the app rows of the
 * "appicon" table, both reached through DatabaseManager's shared database handle. Rows are keyed
 * by packageName; update only rewrites a row that is already there, so callers pair exists with
 * insert. The list methods return AppInfo objects with icon-table fields plus the payment flag.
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

public class PaymentDao {

	/**
	 * This map is the source of the payment table's create statement in DatabaseManager.
	 */
	final static Map<String, String> columnTypes = new HashMap<String, String>() {
		{

			put("packageName", "text primary key not null default ''");
			put("isPayment", "text not null default ''");
		}
	};

	private final String[] columnNames = columnTypes.keySet().toArray(new String[columnTypes.size()]);

	public List<AppInfo> queryPaid() {
		List<AppInfo> list = new ArrayList<AppInfo>();
		// Expands to SELECT appicon.packageName AS pName,* FROM appicon LEFT JOIN payment ON
		// appicon.packageName = payment.packageName WHERE isPayment = '1', so only packages with a
		// payment row of "1" are listed.
		String sql = String.format("SELECT %s.%s AS %s,* FROM %s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s = '%s'", "appicon", "packageName", "pName", "appicon", "payment", "appicon", "packageName",
				"payment", "packageName", "isPayment", "1");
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

	/**
	 * Touches no row when the package has none, so this cannot create a flag.
	 */
	public void update(String packageName, String isPayment) {
		LogUtil.e("RecordDatabase", "updatePaymentRecord:" + packageName);
		DatabaseManager.database.update("payment", toContentValues(packageName, isPayment), "packageName=?", new String[] { packageName });
	}

	public boolean exists(String packageName) {
		LogUtil.e("RecordDatabase", "existPaymentRecord:" + packageName);
		Cursor c = DatabaseManager.database.query("payment", columnNames, "packageName=?", new String[] { packageName }, null, null, null);
		boolean existed = c.moveToNext();
		c.close();
		return existed;
	}

	public List<AppInfo> queryUserApps() {
		List<AppInfo> list = new ArrayList<AppInfo>();
		// Filters on the appicon type column, so user-type apps without a payment row are listed
		// too, with isPayment null in the joined row.
		String sql = String.format("SELECT %s.%s AS %s,* FROM %s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s = '%s'", "appicon", "packageName", "pName", "appicon", "payment", "appicon", "packageName",
				"payment", "packageName", "type", "APPMANAGER_USER_TYPE");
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

	public void insert(String packageName, String isPayment) {
		LogUtil.e("RecordDatabase", "insertPaymentRecord:" + packageName);
		// packageName is the primary key, so a second insert for the same package adds no row.
		DatabaseManager.database.insert("payment", null, toContentValues(packageName, isPayment));
	}

	/**
	 * pName is the alias of appicon.packageName; the plain packageName is ambiguous here because
	 * both joined tables have one. A null isPayment, as from an unjoined app, is stored as "0".
	 */
	private AppInfo readRecord(Cursor c) {
		AppInfo appinfo = new AppInfo();
		appinfo.setPackageName(c.getString(c.getColumnIndex("pName")));
		appinfo.setAppName(c.getString(c.getColumnIndex("label")));
		appinfo.setInstallDate(c.getString(c.getColumnIndex("installTime")));
		appinfo.setVersionName(c.getString(c.getColumnIndex("versionName")));
		appinfo.setIconBytes(c.getBlob(c.getColumnIndex("imageBytes")));
		appinfo.setPayment(c.getString(c.getColumnIndex("isPayment")));
		if (appinfo.getPayment() == null) {
			appinfo.setPayment("0");
		}
		return appinfo;
	}

	private ContentValues toContentValues(String packageName, String isPayment) {
		ContentValues cv = new ContentValues();
		cv.put("packageName", packageName);
		cv.put("isPayment", isPayment);
		return cv;
	}
}
