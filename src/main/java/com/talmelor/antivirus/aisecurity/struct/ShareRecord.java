/*
 * Like RateRecord, keeps a Context and looks up the title and text on each call, so they follow
 * the current locale.
 */
package com.talmelor.antivirus.aisecurity.struct;

import android.content.Context;

import com.talmelor.antivirus.R;

/**
 * The texts of the share card.
 */
public class ShareRecord {
	private Context context;

	public ShareRecord(Context context) {
		this.context = context;
	}

	public String getTitle() {
		return context.getString(R.string.share_view_title);
	}

	public String getText() {
		return context.getString(R.string.share_view_text);
	}
}
