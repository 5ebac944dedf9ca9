/*
 * Builds a ScanItem for every installed non-system package and passes the whole list to AIScanner
 * for cloud verdicts. It then saves each item through the record DAO and reports ScanAppDone. scan
 * blocks the calling thread; stop, called from another thread, sets the volatile flag checked
 * between packages and between saves, and cancels the cloud scan.
 */
package com.talmelor.antivirus.scan.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talmelor.antivirus.aisecurity.AIScanner;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.database.RecordDao;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.BitmapUtils;
import com.talmelor.antivirus.scan.activity.ScanVirusProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the installed user apps against the cloud through AIScanner and keeps each verdict in the
 * record table. Ignored packages are left in the ignore table only.
 */
public class AppScanner {

	private Context context;
	private PackageManager packageManager;
	private ScanVirusProxy proxy;
	private AIScanner aiScanner;
	private volatile boolean stopped = false;

	public AppScanner(Context context, PackageManager packageManager, ScanVirusProxy proxy) {
		this.context = context;
		this.packageManager = packageManager;
		this.proxy = proxy;
		this.aiScanner = new AIScanner(context, null, proxy);
	}

	/**
	 * The record of one installed app: package, label, APK path, certificate md5 and icon.
	 */
	public static ScanItem buildScanItem(PackageManager pm, PackageInfo info) {
		ScanItem item = new ScanItem();
		item.packageName = info.packageName;
		item.label = pm.getApplicationLabel(info.applicationInfo).toString();
		item.filePath = info.applicationInfo.sourceDir;
		// Packages read without signatures leave certMd5 and certificate unset; when present, both
		// fields get the same md5.
		if (info.signatures != null && info.signatures.length > 0) {
			item.certMd5 = AppUtils.getByteMd5(info.signatures[0].toByteArray());
			item.certificate = item.certMd5;
		}
		try {
			item.imageBytes = BitmapUtils.drawableToByteArray(pm.getApplicationIcon(info.applicationInfo));
		} catch (Exception | OutOfMemoryError e) {
			item.imageBytes = null;
		}
		return item;
	}

	/**
	 * Stores the item's cloud verdict as its safeType, adding or updating its row by package.
	 */
	public static void saveRecord(ScanItem item) {
		RecordDao recordDao = DatabaseManager.getInstance().recordDao;
		if (recordDao.isIgnored(item.packageName)) {
			return;
		}
		// An empty cloud answer is stored as unknown, so every saved row has a safeType.
		item.safeType = item.cloudResult.length() > 0 ? item.cloudResult : "unknown";
		// Keyed by package name, so rescanning updates a row rather than adding a duplicate.
		if (recordDao.exists(item.packageName)) {
			recordDao.update(item);
		} else {
			recordDao.add(item);
		}
	}

	public void scan() {
		List<ScanItem> items = new ArrayList<ScanItem>();
		for (PackageInfo info : packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES)) {
			// Returning here skips both the saves and ScanAppDone, so a stopped scan leaves the
			// table partly updated.
			if (stopped) return;
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				items.add(buildScanItem(packageManager, info));
			}
		}
		aiScanner.scan(items, 0f, 100f);
		for (ScanItem item : items) {
			if (stopped) return;
			saveRecord(item);
		}
		if (proxy != null) {
			proxy.ScanAppDone();
		}
	}

	public void stop() {
		stopped = true;
		aiScanner.cancel();
	}
}
