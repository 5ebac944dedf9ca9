/*
 * A mutable holder with public fields and no behavior. The hashes are kept as text, and the icon
 * appears twice, as imageBytes and as a Drawable, both null until set.
 */
package com.talmelor.antivirus.aisecurity.struct;

import android.graphics.drawable.Drawable;

/**
 * One scanned app or APK file. The text fields start empty, since the record and ignore tables
 * declare them not null.
 */
public class ScanItem {
	public String packageName = "";
	public String label = "";
	/** The APK file. */
	public String filePath = "";
	public String md5 = "";
	/** MD5 of the signing certificate, sent to the cloud. */
	public String certMd5 = "";
	public String certificate = "";
	public String dexSha1 = "";
	/** The cloud verdict: "white", "black" or "unknown". */
	public String cloudResult = "";
	/** The verdict as stored in the record table. */
	public String safeType = "";
	public String virusName = "";
	public byte[] imageBytes = null;
	public Drawable icon = null;
}
