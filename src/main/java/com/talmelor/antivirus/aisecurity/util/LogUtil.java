/*
 * Four forwarding methods: e(msg) alone uses the fixed TAG, the others take the caller's tag, and
 * the three-argument form also logs the throwable's stack.
 */
package com.talmelor.antivirus.aisecurity.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. A null message is logged as "null" instead of throwing.
 */
public class LogUtil {

	private static final String TAG = "antivirus";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
