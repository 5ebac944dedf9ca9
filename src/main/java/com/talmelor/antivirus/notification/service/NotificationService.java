/*
 * Keeps an ongoing notification showing memory and storage use as percentages, with buttons that
 * open BoostActivity and CleanScanActivity. show() builds the whole notification anew and posts it
 * under one fixed id, so each call replaces the previous one. It runs on every start command and
 * whenever a NOTIFICATION_STYLE_CHANGE broadcast arrives. Light or dark colours come from the
 * NOTIFICATION_STYLE preference. Destroying the service unregisters the receiver and cancels the
 * notification.
 */
package com.talmelor.antivirus.notification.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.receiver.AlarmReceiver;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.boost.activity.BoostActivity;
import com.talmelor.antivirus.clean.activity.CleanScanActivity;

/**
 * The notification bar: while this runs, an ongoing notification with the used memory and storage
 * and buttons to Boost and Junk clean, in the light or dark style. NOTIFICATION_STYLE_CHANGE
 * redraws it; stopping removes it.
 */
public class NotificationService extends Service {

	private final BroadcastReceiver styleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			show();
		}
	};

	/**
	 * Integer percent, truncated: 3,000,000,000 used of 4,000,000,000 gives 75. A total of 0 gives
	 * 0 instead of dividing by zero.
	 */
	private static int percent(long used, long total) {
		return total > 0 ? (int) (used * 100 / total) : 0;
	}

	private PendingIntent open(Class<?> activity) {
		Intent intent = new Intent(this, activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Both buttons use request code 0, but their intents name different activities, so each
		// gets its own PendingIntent.
		return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	private void show() {
		// Any value other than the dark constant, a missing one included, gives the light style.
		boolean dark = AppConstants.NOTIFICATION_STYLE_DARK.equals(
				AppUtils.getPreferences(this, "NOTIFICATION_STYLE", AppConstants.NOTIFICATION_STYLE_LIGHT));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memory);
		long totalStorage = AppUtils.getTotalStorage();
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_bar);
		views.setInt(R.id.notification_root, "setBackgroundColor", dark ? Color.BLACK : Color.WHITE);
		int textColor = dark ? Color.WHITE : Color.BLACK;
		views.setTextColor(R.id.notification_memory, textColor);
		views.setTextColor(R.id.notification_storage, textColor);
		views.setTextViewText(R.id.notification_memory,
				getString(R.string.notification_memory, percent(memory.totalMem - memory.availMem, memory.totalMem)));
		views.setTextViewText(R.id.notification_storage,
				getString(R.string.notification_storage, percent(totalStorage - AppUtils.getAvailableStorage(), totalStorage)));
		views.setOnClickPendingIntent(R.id.notification_boost, open(BoostActivity.class));
		views.setOnClickPendingIntent(R.id.notification_clean, open(CleanScanActivity.class));
		Notification notification = new Notification.Builder(this, AlarmReceiver.CHANNEL_ID)
				.setSmallIcon(R.drawable.icon_safe)
				.setCustomContentView(views)
				.setOngoing(true)
				.build();
		AlarmReceiver.getNotificationManager(this).notify(AppConstants.NOTIFICATION_ONGOING, notification);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered as not exported, so only broadcasts from this app trigger a redraw.
		registerReceiver(styleReceiver, new IntentFilter("NOTIFICATION_STYLE_CHANGE"), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		show();
		// If the system kills the service it restarts it and calls onStartCommand again, which
		// puts the notification back.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(styleReceiver);
		AlarmReceiver.getNotificationManager(this).cancel(AppConstants.NOTIFICATION_ONGOING);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
