/*
 * Runs the app scan on a worker thread and moves the progress bar as AppScanner reports through
 * ScanVirusProxy. It then counts the privacy items and, back on the UI thread, stores the results
 * and opens DangerActivity or SafeActivity. The static privacy helpers are shared with
 * DangerActivity, which lists and cleans the same labels. onDestroy stops the scanner so a closed
 * screen ends the worker early.
 */
package com.talmelor.antivirus.scan.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.scan.core.AppScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Virus scan: the installed apps against the cloud, then the privacy items whose Settings switch
 * is on. It ends in the threat list when anything was found, otherwise in the safe screen.
 */
public class ScanVirusActivity extends BaseActivity implements ScanVirusProxy {

	private static final Uri HISTORY_URI = Uri.parse("content://browser/bookmarks");
	private static final Uri SEARCHES_URI = Uri.parse("content://browser/searches");

	private ProgressBar progressBar;
	private AppScanner appScanner;

	/**
	 * Answers 0 when the provider is missing, returns no cursor or throws, for example on a denied
	 * permission, so such a source is simply not reported; the cursor is closed in every case.
	 */
	private static int countRows(Context context, Uri uri, String selection) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, selection, null, null);
			return cursor == null ? 0 : cursor.getCount();
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * The privacy items found, as AppConstants' SUSPICIOUS_ labels.
	 */
	public static List<String> findPrivacyItems(Context context) {
		List<String> items = new ArrayList<String>();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Each Settings switch defaults to on, and the order of these checks fixes the order of
		// rows in DangerActivity.
		if (AppUtils.getPreferences(context, "SETTING_CLIPBOARD", true) && clipboard.hasPrimaryClip()) {
			items.add(AppConstants.SUSPICIOUS_CLIPBOARD);
		}
		// Only non-bookmark rows count, the same selection that cleanPrivacyItem deletes.
		if (AppUtils.getPreferences(context, "SETTING_BROWER_HISTORY", true) && countRows(context, HISTORY_URI, "bookmark = 0") > 0) {
			items.add(AppConstants.SUSPICIOUS_BROWSER_HISTORY);
		}
		if (AppUtils.getPreferences(context, "SETTING_SEARCH_HISTORY", true) && countRows(context, SEARCHES_URI, null) > 0) {
			items.add(AppConstants.SUSPICIOUS_SEARCH_HISTORY);
		}
		return items;
	}

	/**
	 * Empties the clipboard, or deletes the browser's history or search rows.
	 */
	public static void cleanPrivacyItem(Context context, String item) {
		// An unknown label does nothing, and any failure is printed and swallowed, so callers
		// reload to see what remains.
		try {
			if (AppConstants.SUSPICIOUS_CLIPBOARD.equals(item)) {
				((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
			} else if (AppConstants.SUSPICIOUS_BROWSER_HISTORY.equals(item)) {
				context.getContentResolver().delete(HISTORY_URI, "bookmark = 0", null);
			} else if (AppConstants.SUSPICIOUS_SEARCH_HISTORY.equals(item)) {
				context.getContentResolver().delete(SEARCHES_URI, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts to the UI thread because the proxy callbacks come from the scanning thread.
	 */
	private void showProgress(final int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(progress);
			}
		});
	}

	private void finishScan(int privacyCount) {
		AppUtils.setPreferences(this, "SETTING_IS_FIRST_SCAN", false);
		AppUtils.setPreferences(this, "SUSPICIOUS_COUT", privacyCount);
		// Threats are read from the records AppScanner just saved, so this must run after the
		// scan.
		boolean found = privacyCount > 0 || DangerActivity.queryThreats().size() > 0;
		startActivity(new Intent(this, found ? DangerActivity.class : SafeActivity.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_virus);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_virus_scan));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.scan_progress);
		appScanner = new AppScanner(this, getPackageManager(), this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				appScanner.scan();
				// Counted off the UI thread because the check queries content providers.
				final int privacyCount = findPrivacyItems(ScanVirusActivity.this).size();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Skips the navigation when the screen is already finishing, for example
						// after the back button during the scan.
						if (!isFinishing()) {
							finishScan(privacyCount);
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		appScanner.stop();
		super.onDestroy();
	}

	@Override
	public void ScanStart() {
		// Progress moves in fixed steps rather than by count: 10 at start, 90 on LocalScanNum
		// whatever num is, and 100 when the apps are done.
		showProgress(10);
	}

	@Override
	public void ScanFileDone(String path) {
	}

	@Override
	public void LocalScanNum(int num) {
		showProgress(90);
	}

	@Override
	public void ScanAppDone() {
		showProgress(100);
	}
}
