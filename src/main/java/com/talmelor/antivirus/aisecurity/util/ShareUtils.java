/*
 * buildShareIntent makes a text/plain send intent with share_text formatted around the package
 * name. systemShare and ShareSelectDialog both start from it, so the share list and the text that
 * is sent always match.
 */
package com.talmelor.antivirus.aisecurity.util;

import android.content.Context;
import android.content.Intent;

import com.talmelor.antivirus.R;

/**
 * The app's share text, sent as plain text.
 */
public class ShareUtils {

	public static Intent buildShareIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, context.getPackageName()));
		return intent;
	}

	/**
	 * Opens the system share sheet with the share text.
	 */
	public static void systemShare(Context context) {
		Intent chooser = Intent.createChooser(buildShareIntent(context), context.getString(R.string.share));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
