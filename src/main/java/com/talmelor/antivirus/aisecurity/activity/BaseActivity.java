/*
 * Common parent of the app's screens; getTracker casts getApplication() to MyApplication and
 * returns its analytics Tracker, so the application class must be MyApplication or the cast fails.
 */
package com.talmelor.antivirus.aisecurity.activity;

import android.app.Activity;

import com.talmelor.antivirus.aisecurity.MyApplication;
import com.google.android.gms.analytics.Tracker;

/**
 * Base of every screen. It sets no content and no window features, so subclasses may still call
 * requestWindowFeature after super.onCreate.
 */
public class BaseActivity extends Activity {

	protected Tracker getTracker() {
		return ((MyApplication) getApplication()).getTracker();
	}
}
