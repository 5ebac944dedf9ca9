/*
 * Runs package events in the background to keep the app table matched to what is installed.
 * APPMANAGER_INIT rebuilds the whole table, while an added package is inserted and a removed one
 * deleted. When real-time protection is on, which is the default, an added package is also
 * scanned, its result and size are saved, and either the virus dialog or the app's details screen
 * is opened. Each start gets its own thread and stops the service by its own start id.
 */
package com.talmelor.antivirus.appmanager.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.talmelor.antivirus.aisecurity.AIScanner;
import com.talmelor.antivirus.aisecurity.activity.AppShowActivity;
import com.talmelor.antivirus.aisecurity.activity.VirusDialogActivity;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.struct.AppShowRecord;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.appmanager.util.AppManagerUtil;
import com.talmelor.antivirus.scan.core.AppScanner;

import java.io.File;
import java.util.Collections;

/**
 * Keeps the app table in step with the installed apps: APPMANAGER_INIT fills it, an added package
 * is added and a removed one deleted. With real-time protection on, a new app is also checked
 * against the cloud, and the virus dialog or the app's details open.
 */
public class AppManagerService extends Service {

	private void protect(String packageName) throws Exception {
		PackageManager pm = getPackageManager();
		// GET_SIGNATURES is asked for because buildScanItem receives the full PackageInfo.
		PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		ScanItem item = AppScanner.buildScanItem(pm, info);
		// Only this one item is scanned, and the scan fills in its safeType, which is read further
		// down.
		new AIScanner(this, null).scan(Collections.singletonList(item), 0f, 100f);
		AppScanner.saveRecord(item);
		// File.length gives 0 if the APK path does not exist, and that 0 is what gets stored and
		// shown.
		long storageUsed = new File(item.filePath).length();
		// The size table keeps one row per package, so it is updated if the row exists and
		// inserted if not.
		if (DatabaseManager.getInstance().sizeDao.exists(packageName)) {
			DatabaseManager.getInstance().sizeDao.update(packageName, String.valueOf(storageUsed));
		} else {
			DatabaseManager.getInstance().sizeDao.insert(packageName, String.valueOf(storageUsed));
		}
		Intent show;
		// Only an item the scan marked "black" opens the virus dialog; any other result opens the
		// details screen with the package, path and size.
		if ("black".equals(item.safeType)) {
			show = new Intent(this, VirusDialogActivity.class);
		} else {
			show = new Intent(this, AppShowActivity.class);
			show.putExtra("AppShowRecord", new AppShowRecord(packageName, item.filePath, storageUsed));
		}
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
		show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(show);
	}

	private void handle(Intent intent) {
		AppManagerUtil util = new AppManagerUtil(this);
		String action = intent.getAction();
		// A package broadcast carries a package: URI, and its scheme-specific part is the package
		// name; APPMANAGER_INIT carries no data, so this stays null.
		String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
		if ("APPMANAGER_INIT".equals(action)) {
			util.refreshAppList();
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			util.addApp(packageName);
			// The preference is true unless the user turned it off.
			if (AppUtils.getPreferences(this, "SETTING_REAL_TIME_PROTECTION", true)) {
				try {
					protect(packageName);
				} catch (Exception e) {
					LogUtil.e("AppManagerService", "protect " + packageName, e);
				}
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			util.deleteApp(packageName);
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		if (intent != null) {
			// The work leaves the main thread because scanning and database writes can take long.
			new Thread(new Runnable() {
				@Override
				public void run() {
					handle(intent);
					// stopSelf(startId) stops the service only if no later start has arrived, so
					// overlapping events each finish.
					stopSelf(startId);
				}
			}).start();
		}
		// If the process is killed, the service is not restarted and the pending events are lost.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
