/*
 * Handles phone-state broadcasts: when a call rings, call blocking is on and the caller matches a
 * blocked number, it ends the call. Each blocked call adds one to CALL_BLOCKING_COUNT and posts a
 * notification. It reads the same preferences that CallListActivity writes.
 */
package com.talmelor.antivirus.callblocking.receiver;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.receiver.AlarmReceiver;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.callblocking.activity.CallListActivity;

/**
 * While call blocking is on, ends a ringing call from a blocked number, counts it and says so in a
 * notification.
 */
public class CallBlockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The incoming number can be null if the broadcast does not carry it, and such calls are
		// let through.
		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
				|| number == null || !AppUtils.getPreferences(context, "IS_CALL_BLOCKING", false)) {
			return;
		}
		for (String blocked : CallListActivity.getBlockedNumbers(context)) {
			// PhoneNumberUtils.compare matches loosely, so different formats of the same number
			// count as the same.
			if (PhoneNumberUtils.compare(blocked, number)) {
				try {
					((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
				} catch (SecurityException e) {
					// endCall throws SecurityException without the answer-phone-calls permission;
					// the call then goes on, and nothing is counted or notified.
					LogUtil.e("antivirus", "end call", e);
					return;
				}
				// The count is only raised after the call has actually been ended.
				AppUtils.setPreferences(context, "CALL_BLOCKING_COUNT", AppUtils.getPreferences(context, "CALL_BLOCKING_COUNT", 0) + 1);
				// A channel id is passed, so this builder needs API 26 or later.
				Notification notification = new Notification.Builder(context, AlarmReceiver.CHANNEL_ID)
						.setSmallIcon(R.drawable.menu_call_blocking)
						.setContentTitle(context.getString(R.string.title_call_blocking))
						.setContentText(context.getString(R.string.call_blocked, number))
						.build();
				// The same notification id is used each time, so a newer blocked call replaces the
				// earlier notice.
				AlarmReceiver.getNotificationManager(context).notify(AppConstants.NOTIFICATION_PHONE_BLOCK, notification);
				// Stops at the first match, so a number listed twice is counted once per call.
				return;
			}
		}
	}
}
