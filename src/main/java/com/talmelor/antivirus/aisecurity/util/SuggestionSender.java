/*
 * Opens a mail draft to MAIL_ADDRESS with a subject built from suggestion_subject and
 * AppConstants.sVersionName.
 */
package com.talmelor.antivirus.aisecurity.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;

public class SuggestionSender {

	public static final String MAIL_ADDRESS = "support@vendor.example";

	/**
	 * Opens the mail composer addressed to the app's support, with the version in the subject.
	 */
	public static void sendSuggestion(Context context) {
		// ACTION_SENDTO with a mailto URI lets only mail apps answer; if none can, the failure is
		// logged, not thrown.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + MAIL_ADDRESS));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.suggestion_subject, AppConstants.sVersionName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.e("antivirus", "no mail app", e);
		}
	}
}
