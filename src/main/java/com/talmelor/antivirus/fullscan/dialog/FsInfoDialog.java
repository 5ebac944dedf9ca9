/*
 * Shows one full scan result and resolves it by type when the user presses the action button. An
 * installed app is uninstalled, a file is deleted, and a protection warning turns its setting on.
 * Each action is reported back through the FullScanAdapterProxy so the result list can update that
 * item.
 */
package com.talmelor.antivirus.fullscan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.browser.MonitorService;
import com.talmelor.antivirus.fullscan.adapter.FullScanAdapterProxy;
import com.talmelor.antivirus.fullscan.model.FullScanItem;
import com.talmelor.antivirus.fullscan.scan.FileScanner;

/**
 * One full scan result with its action: uninstall the app (type 1), delete the file (types 2 and
 * 3) or turn the protection on (type 4).
 */
public class FsInfoDialog extends Dialog {

	private Context context;
	private FullScanItem item;
	private FullScanAdapterProxy proxy;

	public FsInfoDialog(Context context, FullScanItem item, FullScanAdapterProxy proxy) {
		super(context);
		this.context = context;
		this.item = item;
		this.proxy = proxy;
	}

	/**
	 * Type 1 needs the dialog's context to be an Activity, since it starts the system uninstall
	 * screen for a result with request code 1. The proxy is told before that screen opens.
	 */
	private void resolve() {
		switch (item.type) {
		case 1:
			proxy.notifyDelete(item);
			Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + item.packageName));
			((Activity) context).startActivityForResult(uninstall, 1);
			break;
		case 2:
		case 3:
			FileScanner.deleteFile(context, item.path);
			proxy.notifyRecord(item);
			break;
		case 4:
			// For a type 4 item, path holds the preference key, which is set to true;
			// SAFE_BROWSING also starts MonitorService.
			AppUtils.setPreferences(context, item.path, true);
			if (item.path.equals("SAFE_BROWSING")) {
				context.startService(new Intent(context, MonitorService.class));
			}
			proxy.notifyRecord(item);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since a window feature cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Type 2 items show their package name as the title. A type 4 path is a preference key, so
		// for type 4 only the detail is shown.
		setContentView(R.layout.fs_info_dialog);
		((ImageView) findViewById(R.id.fs_info_icon)).setImageDrawable(item.icon);
		((TextView) findViewById(R.id.fs_info_title)).setText(item.type == 2 ? item.packageName : item.title);
		((TextView) findViewById(R.id.fs_info_detail)).setText(item.type == 4 ? item.detail : item.path + "\n" + item.detail);
		Button action = (Button) findViewById(R.id.fs_info_action);
		action.setText(item.type == 1 ? R.string.uninstall : item.type == 4 ? R.string.fs_info_turn_on : R.string.delete);
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the action runs, so it is gone by the time the
				// uninstall screen appears.
				dismiss();
				resolve();
			}
		});
		findViewById(R.id.fs_info_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
