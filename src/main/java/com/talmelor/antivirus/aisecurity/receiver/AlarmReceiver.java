/*
 * When its broadcast arrives, onReceive builds a notification on CHANNEL_ID whose tap opens
 * ScanVirusActivity. The public getNotificationManager registers that channel before returning the
 * manager, so anything posting on CHANNEL_ID should go through it.
 */
package com.talmelor.antivirus.aisecurity.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.scan.activity.ScanVirusActivity;

/**
 * The scan reminder: ScanScheduler's alarm, 48 hours after the home screen was last seen, posts a
 * notification that opens the virus scan.
 */
public class AlarmReceiver extends BroadcastReceiver {

	public static final String CHANNEL_ID = "antivirus";

	/**
	 * The app's notification channel, made once.
	 */
	public static NotificationManager getNotificationManager(Context context) {
		// The channel is registered on every call; registering an existing id again does not reset
		// the user's settings for that channel.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		return manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent scan = new Intent(context, ScanVirusActivity.class);
		scan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon_alert)
				.setContentTitle(context.getString(R.string.alarm_title))
				.setContentText(context.getString(R.string.alarm_text))
				.setContentIntent(PendingIntent.getActivity(context, 0, scan, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build();
		// A fixed id means a new reminder replaces an earlier unread one instead of stacking.
		getNotificationManager(context).notify(AppConstants.NOTIFICATION_ALARM, notification);
	}
}
