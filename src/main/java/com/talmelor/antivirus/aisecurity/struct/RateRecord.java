/*
 * Keeps a Context and reads each text from resources on every call, so the strings follow the
 * current locale; it holds that context for its whole life.
 */
package com.talmelor.antivirus.aisecurity.struct;

import android.content.Context;

import com.talmelor.antivirus.R;

/**
 * The texts of the rate card and of the rate dialog.
 */
public class RateRecord {
	private Context context;

	public RateRecord(Context context) {
		this.context = context;
	}

	public String getTitle() {
		return context.getString(R.string.rate_view_title);
	}

	public String getText() {
		return context.getString(R.string.rate_view_text);
	}

	public String getRateMessage() {
		return context.getString(R.string.rate_dialog_message);
	}
}
