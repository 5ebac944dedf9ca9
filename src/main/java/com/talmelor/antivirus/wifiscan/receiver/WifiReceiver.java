/*
 * Reacts to a network-state broadcast carrying NetworkInfo. When Wi-Fi is connected and the switch
 * is on, it posts one auto-cancelling notification that starts WifiActivity.
 */
package com.talmelor.antivirus.wifiscan.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.receiver.AlarmReceiver;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.wifiscan.activity.WifiActivity;

/**
 * While the Wi-Fi switch of the notification settings is on, each Wi-Fi connection posts a
 * notification naming the network, which opens the Wi-Fi security check.
 */
public class WifiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		// The switch defaults to off, so nothing is posted until it has been turned on.
		if (info == null || !info.isConnected() || !AppUtils.getPreferences(context, "NOTIFICATION_WIFI_IS_OPEN", false)) {
			return;
		}
		Intent check = new Intent(context, WifiActivity.class);
		// NEW_TASK lets the activity start from outside an existing task.
		check.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_IMMUTABLE fixes the intent so nothing can fill in extras when it fires.
		Notification notification = new Notification.Builder(context, AlarmReceiver.CHANNEL_ID)
				.setSmallIcon(R.drawable.menu_wifi_icon)
				.setContentTitle(context.getString(R.string.wifi_connected, WifiActivity.getSsid(context)))
				.setContentText(context.getString(R.string.wifi_check))
				.setContentIntent(PendingIntent.getActivity(context, 0, check, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build();
		// A fixed ID, so each new connection replaces the previous notification instead of
		// stacking.
		AlarmReceiver.getNotificationManager(context).notify(AppConstants.NOTIFICATION_WIFI_SHOW, notification);
	}
}
