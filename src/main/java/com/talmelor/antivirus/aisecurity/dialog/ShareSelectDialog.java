/*
 * When the dialog is built, it queries every activity that accepts the plain-text send intent
 * ShareUtils builds. It keeps that ResolveInfo list beside a parallel list of icon-and-label items
 * for the adapter. Both lists are filled in one loop, so a tapped row's position indexes its
 * matching ResolveInfo.
 */
package com.talmelor.antivirus.aisecurity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talmelor.antivirus.aisecurity.adapter.ShareSelectAdapter;
import com.talmelor.antivirus.aisecurity.struct.ShareItem;
import com.talmelor.antivirus.aisecurity.struct.ShareSelectType;
import com.talmelor.antivirus.aisecurity.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps that accept shared plain text. A tap sends the share text to that app.
 */
public class ShareSelectDialog extends Dialog {

	private final Context context;
	/**
	 * targets and items share indexes; adding to one without the other would send taps to the
	 * wrong app.
	 */
	private final List<ResolveInfo> targets;
	private final List<ShareItem> items = new ArrayList<ShareItem>();

	public ShareSelectDialog(Context context, ShareSelectType type) {
		super(context);
		this.context = context;
		PackageManager pm = context.getPackageManager();
		targets = pm.queryIntentActivities(ShareUtils.buildShareIntent(context), 0);
		for (ResolveInfo info : targets) {
			items.add(new ShareItem(info.loadIcon(pm), info.loadLabel(pm)));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(context);
		listView.setAdapter(new ShareSelectAdapter(context, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResolveInfo info = targets.get(position);
				Intent intent = ShareUtils.buildShareIntent(context);
				// Pinning the intent to the tapped activity's package and class bypasses the
				// system chooser.
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				// The context need not be an Activity, so the new-task flag is added before
				// startActivity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				dismiss();
			}
		});
		setContentView(listView);
	}
}
