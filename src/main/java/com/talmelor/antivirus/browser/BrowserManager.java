/*
 * Stores safe browsing data in its own database file under the app's files directory: cloud
 * verdicts keyed by URL md5, and the domains the user trusts. One instance holds the open database
 * until Uninit closes it, and the next getInstance opens it again. Every method is synchronized on
 * that instance, so reads and writes from different threads never overlap.
 */
package com.talmelor.antivirus.browser;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmelor.antivirus.aisecurity.MyApplication;
import com.talmelor.antivirus.browser.struct.UrlRecord;
import com.talmelor.antivirus.browser.struct.WhiteListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Safe browsing's store, in its own database file: the recent cloud verdicts by URL md5 and the
 * domains the user chose to trust, which make up the white list. Its methods are called from the
 * main thread and from scan threads, hence synchronized.
 */
public class BrowserManager {

	/**
	 * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long RECORD_LIFETIME = 24 * 60 * 60 * 1000L;

	private static volatile BrowserManager instance = null;

	private SQLiteDatabase db;

	private BrowserManager() {
		// Both tables are created only if missing, so opening an existing file keeps its rows.
		db = SQLiteDatabase.openOrCreateDatabase(MyApplication.sFilesDir + "/browser.db", null);
		db.execSQL("create table if not exists url_record(url text primary key not null, title text, "
				+ "timestamp integer not null default 0, count integer not null default 0, lastVisited integer not null default 0)");
		db.execSQL("create table if not exists ignored_domain(domain text primary key not null, addedTime integer not null default 0)");
	}

	/**
	 * Synchronized on the class, so two threads can never each create an instance.
	 */
	public static synchronized BrowserManager getInstance() {
		if (instance == null) {
			instance = new BrowserManager();
		}
		return instance;
	}

	/**
	 * After this call the old instance's database is closed, so references to it must not be used
	 * again.
	 */
	public static synchronized void Uninit() {
		if (instance != null) {
			instance.db.close();
		}
		instance = null;
	}

	/**
	 * The verdict kept for the lower-case md5 of a URL, or null.
	 */
	public synchronized UrlRecord getRecord(String urlMd5) {
		// The url column holds the md5, not the URL, so callers must hash the same way when they
		// write.
		Cursor c = db.rawQuery("select url, title, timestamp, count, lastVisited from url_record where url=?", new String[] { urlMd5 });
		UrlRecord record = null;
		if (c.moveToFirst()) {
			record = new UrlRecord();
			record.url = c.getString(0);
			record.title = c.getString(1);
			record.timestamp = c.getLong(2);
			record.count = c.getInt(3);
			record.lastVisited = c.getLong(4);
		}
		c.close();
		return record;
	}

	/**
	 * Drops the verdicts older than a day.
	 */
	public synchronized void prepareRecords() {
		// The cutoff is now minus 86,400,000 ms and rows strictly older are deleted: a verdict
		// saved exactly 24 hours ago survives one more call.
		db.delete("url_record", "timestamp<?", new String[] { String.valueOf(System.currentTimeMillis() - RECORD_LIFETIME) });
	}

	public synchronized void addRecord(UrlRecord record) {
		ContentValues cv = new ContentValues();
		cv.put("url", record.url);
		cv.put("title", record.title);
		cv.put("timestamp", record.timestamp);
		cv.put("count", record.count);
		cv.put("lastVisited", record.lastVisited);
		// CONFLICT_REPLACE keeps one row per md5, and a new verdict overwrites the old one with
		// all its fields.
		db.insertWithOnConflict("url_record", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The domain when the user trusts it, otherwise "".
	 */
	public synchronized String getIgnoredDomain(String domain) {
		Cursor c = db.rawQuery("select domain from ignored_domain where domain=?", new String[] { domain });
		// At most one row can match, because domain is the primary key.
		String result = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return result;
	}

	public synchronized void updateIgnoredDomain(String domain) {
		ContentValues cv = new ContentValues();
		cv.put("domain", domain);
		cv.put("addedTime", System.currentTimeMillis());
		// Adding a domain again replaces its row and resets addedTime, which moves it to the end
		// of the white list.
		db.insertWithOnConflict("ignored_domain", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The trusted domains, oldest first, in a list the caller may change.
	 */
	public synchronized List<WhiteListItem> getWhiteList() {
		List<WhiteListItem> items = new ArrayList<WhiteListItem>();
		// Ordering by addedTime gives oldest first, matching the order domains were trusted.
		Cursor c = db.rawQuery("select domain, addedTime from ignored_domain order by addedTime", null);
		while (c.moveToNext()) {
			WhiteListItem item = new WhiteListItem();
			item.url = c.getString(0);
			// Only the domain is stored, so it also serves as the title.
			item.title = item.url;
			item.addedTime = c.getLong(1);
			items.add(item);
		}
		c.close();
		return items;
	}

	public synchronized void removeFromWhiteList(String url) {
		// Only an exact domain match is removed.
		db.delete("ignored_domain", "domain=?", new String[] { url });
	}
}
