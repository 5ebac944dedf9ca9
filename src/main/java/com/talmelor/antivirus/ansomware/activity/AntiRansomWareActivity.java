/*
 * onCreate collects package names from findLockers and inflates one row per package into
 * ransom_list, reusing the am_preinstalled_item layout. In each row the name slot shows the app
 * label, the size slot shows the package name and the disable button becomes a details link. The
 * summary line only tells whether the set is empty.
 */
package com.talmelor.antivirus.ansomware.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppDetailsUtil;
import com.talmelor.antivirus.aisecurity.util.LogUtil;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Anti-ransomware: the installed apps that can lock the phone, the active device administrators
 * and the apps allowed to draw over other apps, each with a link to its system details.
 */
public class AntiRansomWareActivity extends BaseActivity {

	private Set<String> findLockers() {
		// LinkedHashSet keeps active admins first, then overlay apps, in discovery order, and
		// lists a package that is both only once.
		Set<String> packages = new LinkedHashSet<String>();
		List<ComponentName> admins = ((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE)).getActiveAdmins();
		// getActiveAdmins returns null, not an empty list, when no administrator is active.
		if (admins != null) {
			for (ComponentName admin : admins) {
				packages.add(admin.getPackageName());
			}
		}
		AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
		// GET_PERMISSIONS fills requestedPermissions; without it the check below would never
		// match.
		for (PackageInfo info : getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
			// An app counts only when it requests SYSTEM_ALERT_WINDOW and its app op is
			// MODE_ALLOWED, so apps left in the default mode are not listed. This app is excluded
			// here, but not from the admins.
			if (info.requestedPermissions != null && !info.packageName.equals(getPackageName())
					&& Arrays.asList(info.requestedPermissions).contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
					&& appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, info.applicationInfo.uid,
							info.packageName) == AppOpsManager.MODE_ALLOWED) {
				packages.add(info.packageName);
			}
		}
		return packages;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anti_ransomware);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.menu_ansomware));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Set<String> lockers = findLockers();
		((TextView) findViewById(R.id.ransom_summary)).setText(lockers.isEmpty() ? R.string.ransom_none : R.string.ransom_found);
		LinearLayout list = (LinearLayout) findViewById(R.id.ransom_list);
		for (final String packageName : lockers) {
			View row = LayoutInflater.from(this).inflate(R.layout.am_preinstalled_item, list, false);
			// Falls back to the package name when the package can't be found, for example if it
			// was removed after findLockers ran.
			CharSequence label = packageName;
			try {
				label = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packageName, 0));
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.e("antivirus", "no app " + packageName, e);
			}
			((TextView) row.findViewById(R.id.am_preinstalled_item_name)).setText(label);
			((TextView) row.findViewById(R.id.am_preinstalled_item_size)).setText(packageName);
			TextView details = (TextView) row.findViewById(R.id.am_preinstalled_item_disable);
			details.setText(R.string.am_details);
			details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// packageName is final for each pass of the loop, so each row's listener opens
					// its own app.
					AppDetailsUtil.showInstalledAppDetails(AntiRansomWareActivity.this, packageName);
				}
			});
			list.addView(row);
		}
	}
}
