/*
 * A single helper that opens another app's settings page.
 */
package com.talmelor.antivirus.aisecurity.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppDetailsUtil {

	/**
	 * Opens the system's app details screen of the package.
	 */
	public static void showInstalledAppDetails(Context context, String packageName) {
		// The details screen takes the package as a "package:" URI, and the new-task flag lets a
		// non-Activity context start it.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
