/*
 * Safe browsing settings screen with an on/off switch that stores its state in SAFE_BROWSING and
 * starts or stops MonitorService to match. The white list of trusted domains is rebuilt every time
 * the screen comes back into view.
 */
package com.talmelor.antivirus.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.browser.MonitorService;
import com.talmelor.antivirus.browser.adapter.WhiteListAdapter;

/**
 * Safe browsing: the switch that runs MonitorService, and the white list of trusted domains.
 */
public class BrowserActivity extends BaseActivity {

	private ImageView switchIcon;

	/**
	 * The icon always comes from the stored preference, so it shows what was saved rather than a
	 * separate flag.
	 */
	private void showSwitch() {
		switchIcon.setImageResource(AppUtils.getPreferences(this, "SAFE_BROWSING", false)
				? R.drawable.settings_btn_on : R.drawable.settings_btn_off);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.menu_safe_browsing));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		switchIcon = (ImageView) findViewById(R.id.browser_switch_btn);
		showSwitch();
		findViewById(R.id.browser_switch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored value is flipped, default off, and written before the service is
				// touched, so the switch and the service state stay in step.
				boolean on = !AppUtils.getPreferences(BrowserActivity.this, "SAFE_BROWSING", false);
				AppUtils.setPreferences(BrowserActivity.this, "SAFE_BROWSING", on);
				Intent intent = new Intent(BrowserActivity.this, MonitorService.class);
				if (on) {
					startService(intent);
				} else {
					stopService(intent);
				}
				// Called after the write so the icon reflects the new value.
				showSwitch();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		((ListView) findViewById(R.id.browser_white_list)).setAdapter(new WhiteListAdapter(this));
	}
}
