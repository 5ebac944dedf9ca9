/*
 * Builds the single ReportManager lazily on the first getInstance call; the synchronized method
 * keeps concurrent first calls from creating two.
 */
package com.talmelor.antivirus.aisecurity.lib.report;

/**
 * Application-wide report singleton, created once at start.
 */
public class ReportManager {

	private static volatile ReportManager instance = null;

	private ReportManager() {
	}

	public static synchronized ReportManager getInstance() {
		if (instance == null) {
			instance = new ReportManager();
		}
		return instance;
	}
}
