/*
 * Shows a flat list of preinstalled apps with icon, name, size and one action button whose label
 * reads disable or enable according to enableType, which the caller sets and which starts as
 * TYPE_DISABLE. Tapping the button passes the row's package name to
 * AppDetailsUtil.showInstalledAppDetails. Rows are recycled through a ViewHolder stored as the
 * view tag.
 */
package com.talmelor.antivirus.appmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.AppDetailsUtil;
import com.talmelor.antivirus.aisecurity.util.BitmapUtils;
import com.talmelor.antivirus.aisecurity.util.SizeFormatter;
import com.talmelor.antivirus.appmanager.struct.AppInfo;
import com.talmelor.antivirus.appmanager.struct.AppsEnableType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreinstalledAdapter extends BaseAdapter {
	
	/**
	 * Caches a row's child views so a recycled row skips repeated findViewById lookups.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView size;
		TextView disableButton;
	}
	
	private Context context;
	private LayoutInflater inflater;
	private List<AppInfo> apps;
	private AppsEnableType enableType;
	
	public PreinstalledAdapter(Context context) {
		this.apps = new ArrayList<AppInfo>();
		this.enableType = AppsEnableType.TYPE_DISABLE;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	public void setEnableType(AppsEnableType type) {
		this.enableType = type;
	}
	
	public void setApps(List<AppInfo> apps) {
		this.apps = apps;
	}
	
	/**
	 * Overwrites sizes in place on the held AppInfo objects, matching by package name; packages
	 * absent from the map keep their old size. Nothing is redrawn here, so the caller must call
	 * notifyDataSetChanged for new sizes to show.
	 */
	public void updateSizes(Map<String, Long> map) {
		for (AppInfo appInfo : apps) {
			if (map.containsKey(appInfo.getPackageName())) {
				appInfo.setSize(map.get(appInfo.getPackageName()));
			}
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row builds a holder; a recycled row already carries one in its
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.am_preinstalled_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.am_preinstalled_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.am_preinstalled_item_name);
			holder.size = (TextView) convertView.findViewById(R.id.am_preinstalled_item_size);
			holder.disableButton = (TextView) convertView.findViewById(R.id.am_preinstalled_item_disable);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AppInfo appInfo = apps.get(position);
		if (appInfo != null) {
			// Any failure decoding the stored icon bytes falls back to the default icon.
			try {
				holder.icon.setBackground(BitmapUtils.byteArrayToDrawable(appInfo.getIconBytes()));
			} catch (Exception e) {
				holder.icon.setBackgroundResource(R.drawable.ic_default);
			}
			holder.name.setText(appInfo.getAppName());
			holder.size.setText(SizeFormatter.makeSizeToString(appInfo.getSize()));
			// The label is set on every bind because a recycled row may still show the label from
			// before the enable type changed.
			switch (enableType) {
			case TYPE_DISABLE:
				holder.disableButton.setText(context.getResources().getString(R.string.am_disable));
				break;
			case TYPE_ENABLE:
				holder.disableButton.setText(context.getResources().getString(R.string.am_enable));
				break;
			default:
				break;
			}
			holder.disableButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppDetailsUtil.showInstalledAppDetails(context, appInfo.getPackageName());
				}
			});
		}
		return convertView;
	}
	
}
