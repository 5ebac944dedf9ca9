/*
 * Static helpers whose only shared state is the preference file. The typed get and set overloads
 * all go through the private getPreferences, and the store helpers fall back from the market
 * scheme to the web page. The MD5 helpers share toHex, so every hash comes out in the same
 * lower-case form.
 */
package com.talmelor.antivirus.aisecurity.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Preferences, hashes, storage figures and store links. Every preference of the app lives in the
 * one file named PREFERENCES_NAME.
 */
public class AppUtils {

	public static final String PREFERENCES_NAME = "antivirus_preferences";

	private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

	/**
	 * Every typed accessor funnels through here; reading a key with a type other than the one it
	 * was stored with throws ClassCastException.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getPreferences(Context context, String key, boolean def) {
		return getPreferences(context).getBoolean(key, def);
	}

	public static int getPreferences(Context context, String key, int def) {
		return getPreferences(context).getInt(key, def);
	}

	public static String getPreferences(Context context, String key, String def) {
		return getPreferences(context).getString(key, def);
	}

	public static void setPreferences(Context context, String key, boolean value) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// read right after this sees the new value.
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static void setPreferences(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).apply();
	}

	public static void setPreferences(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).apply();
	}

	/**
	 * Opens the store page of the given package; without a store app the web page opens.
	 */
	public static void openAppUrl(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The same intent is reused with its new-task flag; only the data changes, to the web
			// URL.
			intent.setData(Uri.parse(STORE_URL + packageName));
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e2) {
				LogUtil.e("antivirus", "no store", e2);
			}
		}
	}

	public static void rateApp(Context context) {
		openAppUrl(context, context.getPackageName());
	}

	/**
	 * Starts the package when it is installed, otherwise opens its store page.
	 */
	public static void launchApp(Context context, String packageName) {
		// The result is null when the package isn't installed or has no launcher activity; both
		// cases go to the store page.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			openAppUrl(context, packageName);
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static long getAvailableStorage() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return stat.getAvailableBytes();
		} catch (Exception e) {
			// Failure reads as 0 bytes, the same as full storage.
			return 0;
		}
	}

	public static long getTotalStorage() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return stat.getTotalBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	private static String toHex(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff turns a negative byte into 0 to 255 so it prints as two digits;
			// byte -1 becomes 255, which prints as "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Lower-case hex MD5 of the bytes, or "" when they can't be hashed.
	 */
	public static String getByteMd5(byte[] bytes) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getStringMd5(String text) {
		try {
			return getByteMd5(text.getBytes("UTF-8"));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Lower-case hex MD5 of the file's content, or "" when it can't be read.
	 */
	public static String getFileMd5(String path) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			// Reads 8 KB at a time, so memory use stays flat for large files.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			return "";
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The size of a file, or of everything in a folder.
	 */
	public static long getFileSize(String path) {
		if (path == null) return 0;
		File file = new File(path);
		// listFiles returns null for a plain file or for a path that doesn't exist or can't be
		// listed, so those fall to length(), which is 0 for a missing file; an empty folder
		// returns an empty array and sums to 0.
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			// Recurses into each child: files of 100 and 200 bytes plus a subfolder holding 50
			// bytes give 350.
			size += getFileSize(child.getPath());
		}
		return size;
	}
}
