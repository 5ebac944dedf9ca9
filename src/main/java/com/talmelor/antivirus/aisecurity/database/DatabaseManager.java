/*
 * Opens one SQLite file, record.db in the app files directory, creates six tables from the column
 * maps the DAO classes declare, and hands out one DAO per table through a lazily made singleton.
 * The static database field is the handle every DAO uses directly, so a getInstance call must come
 * before any DAO method, and Uninit closes it for all of them. A file without a boost table is
 * treated as an older layout: every existing table is dropped and recreated, and, given a Context,
 * AppManagerService is started with the APPMANAGER_INIT action.
 */
package com.talmelor.antivirus.aisecurity.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmelor.antivirus.aisecurity.MyApplication;
import com.talmelor.antivirus.appmanager.service.AppManagerService;

import java.util.Map;

public class DatabaseManager {

	private static String databasePath = null;
	private static String recordTableSql = null;
	private static String ignoreTableSql = null;
	private static String sizeTableSql = null;
	private static String boostTableSql = null;
	private static String paymentTableSql = null;
	static String appIconTableSql = null;

	static SQLiteDatabase database = null;
	private volatile static DatabaseManager instance = null;

	public AppIconDao appIconDao = null;
	public SizeDao sizeDao = null;
	public RecordDao recordDao = null;
	public BoostDao boostDao = null;
	public PaymentDao paymentDao = null;

	private DatabaseManager(Context context) {
		// The path depends on MyApplication.sFilesDir as it stands on the first getInstance call.
		databasePath = MyApplication.sFilesDir + "/record.db";
		recordTableSql = buildCreateTableSql(RecordDao.columnTypes, "record");
		// The ignore table reuses the record columns, so RecordDao maps rows of both tables with
		// the same methods.
		ignoreTableSql = buildCreateTableSql(RecordDao.columnTypes, "ignore");
		sizeTableSql = buildCreateTableSql(SizeDao.columnTypes, "size");
		appIconTableSql = buildCreateTableSql(AppIconDao.columnTypes, "appicon");
		boostTableSql = buildCreateTableSql(BoostDao.columnTypes, "boost");
		paymentTableSql = buildCreateTableSql(PaymentDao.columnTypes, "payment");
		database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);

		// Dao
		appIconDao = new AppIconDao();
		sizeDao = new SizeDao();
		recordDao = new RecordDao();
		boostDao = new BoostDao();
		paymentDao = new PaymentDao();

		// This check must run before the create statements below, since creating the tables would
		// make the boost table exist and hide the older layout.
		if (needsMigration()) {
			if (tableExists("record")) {
				database.execSQL("drop table record");
			}
			if (tableExists("ignore")) {
				database.execSQL("drop table ignore");
			}
			if (tableExists("size")) {
				database.execSQL("drop table size");
			}
			if (tableExists("appicon")) {
				database.execSQL("drop table appicon");
			}
			if (tableExists("boost")) {
				database.execSQL("drop table boost");
			}
			if (tableExists("payment")) {
				database.execSQL("drop table payment");
			}
			database.execSQL(recordTableSql);
			database.execSQL(ignoreTableSql);
			database.execSQL(sizeTableSql);
			database.execSQL(appIconTableSql);
			database.execSQL(boostTableSql);
			database.execSQL(paymentTableSql);
			// getInstance() without arguments passes null here, so a rebuild reached that way
			// starts no service.
			if (context != null) {
				Intent intent = new Intent();
				intent.setClass(context, AppManagerService.class);
				intent.setAction("APPMANAGER_INIT");
				context.startService(intent);
			}
		} else {
			// Each statement is "create table if not exists", so existing tables keep their
			// columns; a column added to a DAO map later reaches only newly created tables.
			database.execSQL(recordTableSql);
			database.execSQL(ignoreTableSql);
			database.execSQL(sizeTableSql);
			database.execSQL(appIconTableSql);
			database.execSQL(boostTableSql);
			database.execSQL(paymentTableSql);
		}

	}

	/**
	 * Each entry adds "name definition," and the final comma becomes ')', e.g. the size map gives
	 * create table if not exists size(packageName text primary key not null default '',packageSize
	 * text not null default '') in some key order.
	 */
	private static String buildCreateTableSql(Map<String, String> columnMap, String tableName) {
		StringBuilder sb = new StringBuilder("create table if not exists ");
		sb.append(tableName);
		sb.append("(");
		for (Map.Entry<String, String> entry : columnMap.entrySet()) {
			sb.append(String.format("%s %s,", entry.getKey(), entry.getValue()));
		}
		sb.setCharAt(sb.length() - 1, ')');
		return sb.toString();
	}

	/**
	 * After this the next getInstance opens the file again and builds fresh DAO objects.
	 */
	public static void Uninit() {
		if (instance != null) {
			database.close();
		}
		instance = null;
	}

	private boolean needsMigration() {
		boolean needsMigration = false;
		try {
			if (!tableExists("boost")) {
				needsMigration = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return needsMigration;
	}

	/**
	 * True when sqlite_master lists the name; any error, including a failed query, gives false.
	 */
	private boolean tableExists(String table) {
		try {
			Cursor cursor = database.rawQuery(String.format(
					"select distinct tbl_name from sqlite_master where tbl_name='%s'", table), null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.close();
					return true;
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager(null);
		}
		return instance;
	}

	/**
	 * Only the first call constructs; a Context passed to any later call is ignored.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}
}
