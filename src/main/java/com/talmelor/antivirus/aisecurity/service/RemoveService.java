/*
 * Handles the removal intent from PackageReceiver. removeLeftovers measures and deletes the
 * package's two folders, adds the size stored in sizeDao and drops the package's database rows.
 * onStartCommand then passes the sum, as a string extra, to UninstallDialogActivity.
 */
package com.talmelor.antivirus.aisecurity.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.talmelor.antivirus.aisecurity.activity.UninstallDialogActivity;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.deepclean.lib.FileDeleter;

import java.io.File;

/**
 * After an uninstall: deletes the folders the app left on external storage, forgets its record and
 * size, and reports the space given back, the app's own size included, in UninstallDialogActivity.
 */
public class RemoveService extends Service {

	public static final String REMOVE_TOTAL_SIZE = "REMOVE_TOTAL_SIZE";

	private long removeLeftovers(String packageName) {
		long total = 0;
		File android = new File(Environment.getExternalStorageDirectory(), "Android");
		for (File folder : new File[] { new File(android, "data/" + packageName), new File(android, "obb/" + packageName) }) {
			if (folder.exists()) {
				// The size is measured before deletion, since afterwards the folder would add
				// nothing; for example, 3 MB in data, no obb folder and a stored size of 10 MB
				// give 13 MB.
				total += AppUtils.getFileSize(folder.getPath());
				FileDeleter.DelFile(this, folder);
			}
		}
		DatabaseManager db = DatabaseManager.getInstance();
		String appSize = db.sizeDao.querySize(packageName);
		if (appSize != null) {
			// The size table keeps the number as text, so it is parsed here.
			total += Long.parseLong(appSize);
		}
		db.recordDao.removeByPackage(packageName);
		db.sizeDao.remove(packageName);
		return total;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getData() != null) {
			// For "package:com.example.app" the scheme-specific part is "com.example.app".
			long total = removeLeftovers(intent.getData().getSchemeSpecificPart());
			Intent dialog = new Intent(this, UninstallDialogActivity.class);
			dialog.putExtra(REMOVE_TOTAL_SIZE, String.valueOf(total));
			dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialog);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
