/*
 * A start-only service: each start stores IS_FIRST_RATE as true in AppUtils' preference file and
 * then stops.
 */
package com.talmelor.antivirus.aisecurity.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talmelor.antivirus.aisecurity.util.AppUtils;

/**
 * Records that the user went to rate the app, so the result screens offer sharing from then on.
 */
public class RateService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppUtils.setPreferences(this, "IS_FIRST_RATE", true);
		// stopSelf(startId) stops only if no later start is pending; NOT_STICKY means no restart.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
