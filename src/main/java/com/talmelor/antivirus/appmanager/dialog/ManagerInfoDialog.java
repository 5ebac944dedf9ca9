/*
 * Dialog for one APK file on storage that shows its icon, name, version, size and path and offers
 * install or delete. It must be opened from an AppManagerActivity, because delete calls that
 * activity back to take the file off its list.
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
import com.talmelor.antivirus.aisecurity.util.SizeFormatter;
import com.talmelor.antivirus.appmanager.activity.AppManagerActivity;
import com.talmelor.antivirus.appmanager.struct.AppInfo;
import com.talmelor.antivirus.appmanager.util.AppManagerUtil;

import java.util.Collections;

/**
 * An APK file on storage: icon, name, version, size and path, to install or to delete.
 */
public class ManagerInfoDialog extends Dialog {

	private Context context;
	private AppInfo appInfo;

	public ManagerInfoDialog(Context context, AppInfo appInfo) {
		super(context);
		this.context = context;
		this.appInfo = appInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or the platform throws when the window feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.am_info_dialog);
		ImageView icon = (ImageView) findViewById(R.id.am_info_icon);
		// A null icon gets the default image resource, and any other icon is set as the view's
		// background.
		if (appInfo.getIcon() == null) {
			icon.setImageResource(R.drawable.ic_default);
		} else {
			icon.setBackground(appInfo.getIcon());
		}
		((TextView) findViewById(R.id.am_info_name)).setText(appInfo.getAppName());
		((TextView) findViewById(R.id.am_info_lines)).setText(
				context.getString(R.string.am_dialog_version, appInfo.getVersionName()) + "\n"
				+ context.getString(R.string.am_dialog_size, SizeFormatter.makeSizeToString(appInfo.getSize())) + "\n"
				+ appInfo.getFilePath());
		Button install = (Button) findViewById(R.id.am_info_primary);
		install.setText(R.string.am_install);
		install.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The install is started with the single path and the shared install request code,
				// then the dialog closes.
				AppManagerUtil.InstallApp(context, Collections.singletonList(appInfo.getFilePath()), AppManagerActivity.REQUEST_INSTALL);
				dismiss();
			}
		});
		Button delete = (Button) findViewById(R.id.am_info_secondary);
		delete.setText(R.string.delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is deleted before the activity removes the row, so the list never shows
				// a file that is gone.
				AppManagerUtil.DeleteFile(context, appInfo.getFilePath());
				((AppManagerActivity) context).removeApk(appInfo);
				dismiss();
			}
		});
	}
}
