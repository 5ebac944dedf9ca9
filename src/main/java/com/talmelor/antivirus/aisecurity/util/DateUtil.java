/*
 * Turns millisecond timestamps into day strings in the default time zone, creating a new formatter
 * per call because SimpleDateFormat isn't thread-safe.
 */
package com.talmelor.antivirus.aisecurity.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * A time in milliseconds as its day, e.g. "2024-03-01".
	 */
	public static String stampToDay(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
	}
}
