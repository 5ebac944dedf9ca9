/*
 * makeSize does the scaling; the two string methods join its number and unit with no space, as in
 * "1.5KB".
 */
package com.talmelor.antivirus.aisecurity.util;

import android.util.Pair;

import java.util.Locale;

/**
 * Byte counts in binary units: 1536 gives "1.5" and "KB".
 */
public class SizeFormatter {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	public static Pair<String, String> makeSize(long bytes) {
		double size = bytes;
		int unit = 0;
		// The loop stops once the value is under 1024 or at TB, so 1048576 gives "1.0" and "MB".
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		// Plain bytes keep the integer with no decimal, so 512 gives "512" and "B".
		String number = unit == 0 ? String.valueOf(bytes) : String.format(Locale.US, "%.1f", size);
		return new Pair<String, String>(number, UNITS[unit]);
	}

	public static String makeSizeToString(long bytes) {
		Pair<String, String> pair = makeSize(bytes);
		return pair.first + pair.second;
	}

	public static String formatFileSize(long bytes) {
		return makeSizeToString(bytes);
	}
}
