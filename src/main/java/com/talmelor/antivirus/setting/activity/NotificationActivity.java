/*
 * Settings screen for the app's notification: it shows the current style, an on/off switch for the
 * notification service and a WiFi switch. The style is a string preference "NOTIFICATION_STYLE"
 * that defaults to "NOTIFICATION_STYLE_LIGHT". Choosing a style opens NotificationDialogActivity
 * with request code 44; when that returns, onActivityResult re-reads the preference, updates the
 * label and, if notifications are on, broadcasts "NOTIFICATION_STYLE_CHANGE". The mode switch
 * flips the flag kept by AppConstants and starts or stops NotificationService to match, and the
 * WiFi switch flips the boolean preference "NOTIFICATION_WIFI_IS_OPEN", which defaults to false.
 */
package com.talmelor.antivirus.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.notification.service.NotificationService;

public class NotificationActivity extends BaseActivity {
	/**
	 * Kept as a field because onActivityResult has to relabel it after the style dialog closes.
	 */
	private TextView styleText;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 44 must match the one passed to startActivityForResult below; resultCode
		// and data are ignored because the dialog writes the choice straight to preferences.
		switch (requestCode) {
		case 44:
			if (AppUtils.getPreferences(NotificationActivity.this,"NOTIFICATION_STYLE", "NOTIFICATION_STYLE_LIGHT").equals("NOTIFICATION_STYLE_DARK")) {
				styleText.setText(getResources().getString(R.string.notification_style_dark));
			}else{
				styleText.setText(getResources().getString(R.string.notification_style_light));
			}
			// The style-change broadcast is sent only while the notification flag is on.
			if(AppConstants.getNotificationIsOpen(NotificationActivity.this)){
				Intent intent = new Intent();
				intent.setAction("NOTIFICATION_STYLE_CHANGE");
				sendBroadcast(intent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		TextView titleName = (TextView) findViewById(R.id.text_title);
		styleText = (TextView) findViewById(R.id.notification_style_name);
		titleName.setText(getResources().getString(R.string.sets_tag_notification));
		((LinearLayout) findViewById(R.id.button_back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		//初始化风格名称
		if (AppUtils.getPreferences(this,
				"NOTIFICATION_STYLE", "NOTIFICATION_STYLE_LIGHT").equals("NOTIFICATION_STYLE_DARK")) {
			styleText.setText(getResources().getString(R.string.notification_style_dark));
		}else{
			styleText.setText(getResources().getString(R.string.notification_style_light));
		}
		// 风格选择
		LinearLayout button_style = (LinearLayout) findViewById(R.id.notification_style);
		final LinearLayout button_model = (LinearLayout) findViewById(R.id.notification_model);
		final ImageView model_btn = (ImageView) findViewById(R.id.notification_model_btn);
		// The initial switch image mirrors the flag stored through AppConstants.
		if (AppConstants.getNotificationIsOpen(this)) {
			model_btn.setImageResource(R.drawable.settings_btn_on);
		}else{
			model_btn.setImageResource(R.drawable.settings_btn_off);
		}
		// wifi连接
		final LinearLayout button_wifi = (LinearLayout) findViewById(R.id.notification_wifi);
		final ImageView wifi_btn = (ImageView) findViewById(R.id.notification_wifi_btn);
		// A missing preference reads as false, so the WiFi switch starts off.
		if (AppUtils.getPreferences(this,
				"NOTIFICATION_WIFI_IS_OPEN", false)) {
			wifi_btn.setImageResource(R.drawable.settings_btn_on);
		}else{
			wifi_btn.setImageResource(R.drawable.settings_btn_off);
		}
		
		//通知模式按钮事件
		button_model.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is made unclickable for the length of the handler and re-enabled at its
				// end; both steps run on the UI thread within a single click.
				button_model.setClickable(false);
				Intent intent = new Intent(NotificationActivity.this,
						NotificationService.class);
				// The saved flag decides the direction: if it is on, it is turned off and the
				// service is stopped; if it is off, it is turned on and the service is started.
				// Both cases use the same explicit Intent.
				if (AppConstants.getNotificationIsOpen(NotificationActivity.this)) {
					AppConstants.setNotificationIsOpen(NotificationActivity.this,false);
					model_btn.setImageResource(R.drawable.settings_btn_off);
					stopService(intent);
				} else {
					AppConstants.setNotificationIsOpen(NotificationActivity.this,true);
					model_btn.setImageResource(R.drawable.settings_btn_on);
					startService(intent);
				}
				button_model.setClickable(true);
			}
		});
		//监测wifi事件
		button_wifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button_wifi.setClickable(false);
				// Uses the same read-flip-write pattern as the mode switch, with false as the
				// default, so the first tap turns it on.
				if (AppUtils.getPreferences(NotificationActivity.this,
						"NOTIFICATION_WIFI_IS_OPEN", false)) {
					AppUtils.setPreferences(NotificationActivity.this,
							"NOTIFICATION_WIFI_IS_OPEN", false);
					wifi_btn.setImageResource(R.drawable.settings_btn_off);
				} else {
					AppUtils.setPreferences(NotificationActivity.this,
							"NOTIFICATION_WIFI_IS_OPEN", true);
					wifi_btn.setImageResource(R.drawable.settings_btn_on);
				}
				button_wifi.setClickable(true);
			}
		});
		
		// 通知风格选择
		button_style.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotificationActivity.this,
						NotificationDialogActivity.class);
				// Request code 44 is what onActivityResult matches on to refresh the style label.
				startActivityForResult(intent, 44);
			}
		});
		
	}

}
