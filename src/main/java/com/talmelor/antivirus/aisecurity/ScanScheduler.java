/*
 * Schedules the periodic scan alarm: endScan stores the time of the last finished scan, and
 * setAlarm registers a repeating wake-up alarm for AlarmReceiver one interval after that time.
 */
package com.talmelor.antivirus.aisecurity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talmelor.antivirus.aisecurity.receiver.AlarmReceiver;

public class ScanScheduler {
	/**
	 * 172800000 ms is 48 hours.
	 */
	public static final long DURATION = 172800000;

	public static final String PREFERENCE_NAME = "PREFEREMCE_NAME";
	public static final String LAST_SCAN_TIME = "LAST_SCAN_TIME"; 

	public static void endScan(Context context) {
		SharedPreferences preferences = context.getSharedPreferences
				(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor mEditor = preferences.edit();
		mEditor.putLong(LAST_SCAN_TIME, System.currentTimeMillis());
		mEditor.apply();
	}

	public static void setAlarm(Context context) {
		SharedPreferences preferences = context.getSharedPreferences
				(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);

		// With no stored time the first alarm fires 48 hours from now; an old stored time puts the
		// first trigger in the past, which AlarmManager fires right away.
		long lastScanTime = preferences.getLong(LAST_SCAN_TIME, System.currentTimeMillis());

		Intent mIntent = new Intent(context, AlarmReceiver.class);
		PendingIntent mPendingIntent = PendingIntent.getBroadcast
				(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager mAlarmManager = (AlarmManager) context.getSystemService
				(Context.ALARM_SERVICE);
		// Cancelling the matching PendingIntent first keeps only one alarm registered when
		// setAlarm is called again.
		mAlarmManager.cancel(mPendingIntent);
		
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, lastScanTime + DURATION, DURATION, mPendingIntent);

	}
}
