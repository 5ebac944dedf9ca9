/*
 * Keeps the boosted-game flags in the BoostDao of DatabaseManager and launches a game after a
 * memory boost. launchGame does its work on a new thread. It sizes the boost from free memory,
 * runs the boost executable and waits for it to exit, then starts the game's launcher activity.
 */
package com.talmelor.antivirus.gameboost.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.talmelor.antivirus.aisecurity.MyApplication;
import com.talmelor.antivirus.aisecurity.database.BoostDao;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.appmanager.struct.AppInfo;

import java.util.List;

/**
 * The games of Game boost: which ones are boosted, and launching one after a boost.
 */
public class GameBoostManager {

	private static volatile GameBoostManager instance = null;

	/**
	 * Creates the single shared instance on first use; synchronized so two threads cannot both
	 * create one.
	 */
	public static synchronized GameBoostManager getInstance() {
		if (instance == null) {
			instance = new GameBoostManager();
		}
		return instance;
	}

	public List<AppInfo> getBoostedGames() {
		return DatabaseManager.getInstance().boostDao.queryBoosted();
	}

	/**
	 * Sets the package's boost row to "1" or "0", inserting it when there is none.
	 */
	public void setBoosted(String packageName, boolean boosted) {
		BoostDao boostDao = DatabaseManager.getInstance().boostDao;
		String value = boosted ? "1" : "0";
		if (boostDao.exists(packageName)) {
			boostDao.update(packageName, value);
		} else {
			boostDao.insert(packageName, value);
		}
	}

	/**
	 * Runs the boost helper as BoostActivity does, then starts the game, off the calling thread.
	 */
	public void launchGame(final Context context, final String packageName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
				((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
				// 80% of available memory, capped at 900 MiB, in whole MiB. With 2 GiB free, 80%
				// is 1638.4 MiB, which is capped to 900; with 500 MiB free the result is 400.
				long mb = Math.min((long) (memory.availMem * 0.8), 900L * 1024 * 1024) / (1024 * 1024);
				try {
					// waitFor makes the game start only after the boost has exited. A failure is
					// logged and the game still launches.
					Runtime.getRuntime().exec(MyApplication.sBoostExecutable + " " + mb).waitFor();
				} catch (Exception e) {
					LogUtil.e("antivirus", "game boost", e);
				}
				Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
				// A package without a launcher activity is skipped. The new-task flag lets the
				// launch start from any Context, not only an Activity.
				if (launch != null) {
					launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(launch);
				}
			}
		}).start();
	}
}
