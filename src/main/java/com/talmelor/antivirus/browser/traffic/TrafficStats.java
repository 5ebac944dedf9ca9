/*
 * Adds the bytes a uid has received and sent since boot, using the platform's per-uid counters.
 */
package com.talmelor.antivirus.browser.traffic;

/**
 * Per-uid traffic from the platform's counters.
 */
public class TrafficStats {

	/**
	 * The bytes the uid has received and sent since boot.
	 */
	public static long getTotalBytesManual(int uid) {
		return android.net.TrafficStats.getUidRxBytes(uid) + android.net.TrafficStats.getUidTxBytes(uid);
	}
}
