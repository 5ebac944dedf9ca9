/*
 * Shows what the app lock companion does and opens it when the user taps the open button; the back
 * button only finishes the screen.
 */
package com.talmelor.antivirus.applock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;

/**
 * App lock is a companion app: this screen says what it does and opens it, or its store page.
 */
public class AppLockActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_lock);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.menu_app_lock));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.app_lock_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AppUtils.launchApp decides between starting the app and showing its store page;
				// this screen passes only the package name.
				AppUtils.launchApp(AppLockActivity.this, AppConstants.PackageNameApplock);
			}
		});
	}
}
