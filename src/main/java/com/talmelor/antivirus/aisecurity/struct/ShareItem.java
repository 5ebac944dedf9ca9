/*
 * The icon and label pair shown by one row of ShareSelectDialog's list, built from a ResolveInfo.
 */
package com.talmelor.antivirus.aisecurity.struct;

import android.graphics.drawable.Drawable;

/**
 * One app that can receive shared text.
 */
public class ShareItem {
	public Drawable icon;
	public CharSequence label;

	public ShareItem(Drawable icon, CharSequence label) {
		this.icon = icon;
		this.label = label;
	}
}
