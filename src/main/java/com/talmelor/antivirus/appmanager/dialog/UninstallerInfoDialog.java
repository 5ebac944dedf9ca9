/*
 * Dialog for one installed app that shows its icon, name, version, install date and size. It can
 * start an uninstall with the same request code AppManagerActivity handles, or open the system's
 * details page for the package. Either action closes the dialog.
 */
package com.talmelor.antivirus.appmanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.AppDetailsUtil;
import com.talmelor.antivirus.aisecurity.util.BitmapUtils;
import com.talmelor.antivirus.aisecurity.util.SizeFormatter;
import com.talmelor.antivirus.appmanager.activity.AppManagerActivity;
import com.talmelor.antivirus.appmanager.struct.AppInfo;
import com.talmelor.antivirus.appmanager.util.AppManagerUtil;

import java.util.Collections;

/**
 * An installed app: icon, name, version, install date and size, to uninstall or to see in the
 * system's details.
 */
public class UninstallerInfoDialog extends Dialog {

	private Context context;
	private AppInfo appInfo;

	public UninstallerInfoDialog(Context context, AppInfo appInfo) {
		super(context);
		this.context = context;
		this.appInfo = appInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.am_info_dialog);
		ImageView icon = (ImageView) findViewById(R.id.am_info_icon);
		// The icon is held as bytes, and any exception while decoding them falls back to the
		// default image.
		try {
			icon.setBackground(BitmapUtils.byteArrayToDrawable(appInfo.getIconBytes()));
		} catch (Exception e) {
			icon.setBackgroundResource(R.drawable.ic_default);
		}
		((TextView) findViewById(R.id.am_info_name)).setText(appInfo.getAppName());
		((TextView) findViewById(R.id.am_info_lines)).setText(
				context.getString(R.string.am_dialog_version, appInfo.getVersionName()) + "\n"
				+ context.getString(R.string.am_dialog_date, appInfo.getInstallDate()) + "\n"
				+ context.getString(R.string.am_dialog_size, SizeFormatter.makeSizeToString(appInfo.getSize())));
		Button uninstall = (Button) findViewById(R.id.am_info_primary);
		uninstall.setText(R.string.uninstall);
		uninstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A single-item list is used so the same uninstall path serves one app or many.
				AppManagerUtil.uninstallApp(context, Collections.singletonList(appInfo.getPackageName()),
						AppManagerActivity.REQUEST_UNINSTALL);
				dismiss();
			}
		});
		Button details = (Button) findViewById(R.id.am_info_secondary);
		details.setText(R.string.am_details);
		details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppDetailsUtil.showInstalledAppDetails(context, appInfo.getPackageName());
				dismiss();
			}
		});
	}
}
