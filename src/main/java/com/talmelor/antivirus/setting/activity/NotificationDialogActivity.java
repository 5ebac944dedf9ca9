/*
 * Shows a dialog-style screen with two radio buttons for the notification style. It preselects
 * dark only when "NOTIFICATION_STYLE" equals "NOTIFICATION_STYLE_DARK" and light otherwise.
 * Tapping either button writes the matching value and finishes, which hands control back to
 * NotificationActivity's onActivityResult.
 */
package com.talmelor.antivirus.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;

public class NotificationDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView; Android throws if it comes
		// after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notificationl_dialog);
		final RadioButton light = (RadioButton) findViewById(R.id.radio_light);
		final RadioButton dark = (RadioButton) findViewById(R.id.radio_dark);
		if (AppUtils.getPreferences(this, "NOTIFICATION_STYLE",
				"NOTIFICATION_STYLE_LIGHT").equals(
				"NOTIFICATION_STYLE_DARK")) {
			dark.setChecked(true);
		} else {
			light.setChecked(true);
		}

		light.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The other button is cleared by hand, so the two behave as an exclusive pair
				// through this code.
				dark.setChecked(false);
				AppUtils.setPreferences(NotificationDialogActivity.this,
						"NOTIFICATION_STYLE",
						"NOTIFICATION_STYLE_LIGHT");
				finish();
			}
		});
		dark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				light.setChecked(false);
				AppUtils.setPreferences(NotificationDialogActivity.this,
						"NOTIFICATION_STYLE",
						"NOTIFICATION_STYLE_DARK");
				// No result data is set; the caller learns the choice only from the preference
				// written just above.
				finish();
			}
		});

	}

}
