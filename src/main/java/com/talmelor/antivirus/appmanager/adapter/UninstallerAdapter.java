/*
 * Lists installed apps for uninstalling, each row showing icon, name, a size line, a selection
 * toggle and an info button that opens UninstallerInfoDialog. Selection is kept on each AppInfo
 * through setSelected rather than in the adapter, and getCheckedPackageNames gathers it. The sort
 * tag only changes the size line: for TYPE_DATE it also shows the install date. apps starts null,
 * so setApps must run before getCheckedPackageNames or updateSizes.
 */
package com.talmelor.antivirus.appmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.BitmapUtils;
import com.talmelor.antivirus.aisecurity.util.SizeFormatter;
import com.talmelor.antivirus.appmanager.dialog.UninstallerInfoDialog;
import com.talmelor.antivirus.appmanager.struct.AppInfo;
import com.talmelor.antivirus.appmanager.struct.AppsSortTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UninstallerAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<AppInfo> apps;
	private AppsSortTag sortTag;
	
	public UninstallerAdapter(Context context) {
		this.apps = null;
		this.sortTag = AppsSortTag.TYPE_SIZE;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * The cast requires an Activity context; nothing is shown once that Activity is finishing.
	 */
	private void showInfoDialog(AppInfo info) {
		UninstallerInfoDialog dialog = new UninstallerInfoDialog(context, info);
		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Returns package names of the selected, non-null entries in list order, as a new list.
	 */
	public ArrayList<String> getCheckedPackageNames() {
		ArrayList<String> items = new ArrayList<String>();
		for (AppInfo info : apps) {
			if (info != null && info.isSelected()) {
				items.add(info.getPackageName());
			}
		}
		return items;
	}
	
	public void setSortTag(AppsSortTag tag) {
		this.sortTag = tag;
	}
	
	/**
	 * Updates sizes in place by package name without redrawing; the caller triggers the refresh.
	 */
	public void updateSizes(HashMap<String, Long> map) {
		for (AppInfo appInfo : apps) {
			if (map.containsKey(appInfo.getPackageName())) {
				appInfo.setSize(map.get(appInfo.getPackageName()));
			}
		}
	}

	public void setApps(List<AppInfo> apps) {
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return (apps != null) ? apps.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, and both listeners fetch the item by position at tap time.
		convertView = inflater.inflate(R.layout.am_uninstaller_in_item, parent, false);
		convertView.findViewById(R.id.am_uninstaller_in_item_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppInfo info = (AppInfo) getItem(position);
				showInfoDialog(info);
			}
		});
		ImageView icon = (ImageView) convertView.findViewById(R.id.am_uninstaller_in_item_icon);
		TextView name = (TextView) convertView.findViewById(R.id.am_uninstaller_in_item_name);
		TextView size = (TextView) convertView.findViewById(R.id.am_uninstaller_in_item_size);
		ImageView selected = (ImageView) convertView.findViewById(R.id.am_uninstaller_in_item_selected);
		selected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppInfo info = (AppInfo) getItem(position);
				// Flipping the flag on the item and redrawing rebinds the toggle image from
				// isSelected.
				info.setSelected(!info.isSelected());
				notifyDataSetChanged();
			}
		});
		AppInfo appInfo = (AppInfo) getItem(position);
		// A null entry leaves the freshly inflated row unfilled.
		if (appInfo != null) {
			try {
				icon.setBackground(BitmapUtils.byteArrayToDrawable(appInfo.getIconBytes()));
			} catch (Exception e) {
				icon.setBackgroundResource(R.drawable.ic_default);
			}
			name.setText(appInfo.getAppName());
			switch (sortTag) {
			case TYPE_DATE:
				// Two spaces separate the install date from the formatted size.
				size.setText(String.format("%s  %s",
						appInfo.getInstallDate(), SizeFormatter.makeSizeToString(appInfo.getSize())));
				break;
			default:
				size.setText(SizeFormatter.makeSizeToString(appInfo.getSize()));
				break;
			}
			if (appInfo.isSelected()) {
				selected.setImageResource(R.drawable.item_selected);
			} else {
				selected.setImageResource(R.drawable.item_select);
			}
		}
		return convertView;
	}

}
