/*
 * Holds one full scan result for the list and FsInfoDialog; type decides how each field is read
 * and which action applies.
 */
package com.talmelor.antivirus.fullscan.model;

import android.graphics.drawable.Drawable;

import com.talmelor.antivirus.aisecurity.struct.ScanItem;

/**
 * One full scan result. Types: 1 installed malicious app, 2 malicious APK file, 3 EICAR test
 * file, 4 protection warning, whose path holds the preference key to turn on.
 */
public class FullScanItem {
	public int type;
	public String title;
	public String detail;
	public String path;
	public String packageName;
	public Drawable icon;

	public FullScanItem(ScanItem item, int type) {
		this.type = type;
		// An empty label falls back to the package name.
		this.title = item.label.length() > 0 ? item.label : item.packageName;
		this.detail = item.virusName;
		this.path = item.filePath;
		this.packageName = item.packageName;
		this.icon = item.icon;
	}

	/**
	 * Used for entries without a ScanItem; packageName stays null here.
	 */
	public FullScanItem(String title, String detail, String path, Drawable icon, int type) {
		this.type = type;
		this.title = title;
		this.detail = detail;
		this.path = path;
		this.icon = icon;
	}
}
