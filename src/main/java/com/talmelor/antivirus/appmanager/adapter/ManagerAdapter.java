/*
 * Backs an expandable list with two fixed groups, installed and not-installed app entries, each
 * showing its count and total size, with an info dialog and a selection toggle on every row. Both
 * entry lists come from the caller through setters and are held by reference. The selection lives
 * in one selectedApps list shared by the row toggles, the group toggles and removeSelectedApps,
 * and membership is tested with List.contains, so it follows AppInfo.equals. Both lists must be
 * set before any group header is drawn, because the size total iterates them without a null check.
 */
package com.talmelor.antivirus.appmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.SizeFormatter;
import com.talmelor.antivirus.appmanager.dialog.ManagerInfoDialog;
import com.talmelor.antivirus.appmanager.struct.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class ManagerAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	// group types: 0 = installed, 1 = not installed
	private List<Integer> groupTypes;
	private List<AppInfo> installedApps;
	private List<AppInfo> uninstalledApps;
	/**
	 * Apps picked by the user across both groups; the adapter's own toggles add an entry only when
	 * it is absent, and getSelectedApps hands out this same list.
	 */
	private List<AppInfo> selectedApps;

	/**
	 * Group positions map to types through groupTypes, so position 0 is the installed group and
	 * position 1 the not-installed group; every lookup below switches on that type rather than on
	 * the raw position.
	 */
	public ManagerAdapter(Context context) {
		this.groupTypes = new ArrayList<Integer>();
		this.selectedApps = new ArrayList<AppInfo>();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.groupTypes.add(0);
		this.groupTypes.add(1);
	}
	
	/**
	 * Returns the list behind a group's type, or null for a type outside 0 and 1 or when the
	 * matching setter has not been called.
	 */
	private List<AppInfo> getAppsInGroup(int index) {
		List<AppInfo> apps = null;
		switch (groupTypes.get(index)) {
		case 0:
			apps = installedApps;
			break;
		case 1:
			apps = uninstalledApps;
			break;
		default:
			break;
		}
		return apps;
	}

	/**
	 * The context must be an Activity for the cast; the dialog is shown only while that Activity
	 * is not finishing.
	 */
	private void showInfoDialog(AppInfo info) {
		ManagerInfoDialog dialog = new ManagerInfoDialog(context, info);
		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Builds the header as the group's label followed by its child count, e.g. the installed label
	 * plus " (3)" when three installed entries are set.
	 */
	private String getGroupTitle(int groupPosition) {
		String title = "";
		switch (groupTypes.get(groupPosition)) {
		case 0:
			title = context.getResources().getString(R.string.am_apk_installed)
					+ " (" + getChildrenCount(groupPosition) + ")";
			break;
		case 1:
			title = context.getResources().getString(
					R.string.am_apk_not_installed)
					+ " (" + getChildrenCount(groupPosition) + ")";
			break;
		default:
			break;
		}
		return title;
	}

	/**
	 * Sums getSize over the group's non-null entries and formats the total, so entries of 10 and
	 * 25 give the formatted value of 35; "0MB" is returned only for an unknown type.
	 */
	private String getGroupSize(int groupPosition) {
		long size = 0;
		String result = "0MB";
		switch (groupTypes.get(groupPosition)) {
		case 0:
			for (AppInfo info : installedApps) {
				if (info != null) {
					size += info.getSize();
				}
			}
			result = SizeFormatter.makeSizeToString(size);
			break;
		case 1:
			for (AppInfo info : uninstalledApps) {
				if (info != null) {
					size += info.getSize();
				}
			}
			result = SizeFormatter.makeSizeToString(size);
			break;
		default:
			break;
		}
		return result;
	}
	
	public List<AppInfo> getSelectedApps() {
		return selectedApps;
	}

	public void setInstalledApps(List<AppInfo> apps) {
		this.installedApps = apps;
	}

	/**
	 * Drops every selected entry from both groups, then empties the selection, refreshing only
	 * when something was selected.
	 */
	public void removeSelectedApps() {
		if (selectedApps != null && selectedApps.size() > 0) {
			List<AppInfo> tempApps = new ArrayList<AppInfo>();
			tempApps.addAll(selectedApps);
			// Iterating a copy lets the loop remove from selectedApps itself without a
			// ConcurrentModificationException; List.remove drops only the first equal element.
			for (AppInfo ai : tempApps) {
				if (installedApps.contains(ai)) {
					installedApps.remove(ai);
				}
				if (uninstalledApps.contains(ai)) {
					uninstalledApps.remove(ai);
				}
				if (selectedApps.contains(ai)) {
					selectedApps.remove(ai);
				}
			}
			tempApps.clear();
			selectedApps.clear();
			this.notifyDataSetChanged();
		}
	}

	public void setUninstalledApps(List<AppInfo> apps) {
		this.uninstalledApps = apps;
	}
	
	public void clearSelection() {
		if (selectedApps != null && selectedApps.size() > 0) {
			selectedApps.clear();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object child = null;
		switch (groupTypes.get(groupPosition)) {
		case 0:
			child = installedApps.get(childPosition);
			break;
		case 1:
			child = uninstalledApps.get(childPosition);
			break;
		default:
			break;
		}
		return child;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final AppInfo appInfo = (AppInfo) getChild(groupPosition, childPosition);
		// A fresh row is inflated on every call instead of reusing convertView, so the listeners
		// attached below always bind to this position's appInfo.
		convertView = inflater.inflate(R.layout.am_manager_in_child, parent, false);
		convertView.findViewById(R.id.am_manager_in_child_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoDialog(appInfo);
			}
		});
		ImageView icon = (ImageView) convertView.findViewById(R.id.am_manager_in_child_icon);
		TextView name = (TextView) convertView.findViewById(R.id.am_manager_in_child_title);
		TextView version = (TextView) convertView.findViewById(R.id.am_manager_in_child_version);
		TextView size = (TextView) convertView.findViewById(R.id.am_manager_in_child_size);
		ImageView selected = (ImageView) convertView.findViewById(R.id.am_manager_in_child_selected);
		// Apps without an icon get the default image as the foreground, while a real icon is
		// applied as the background.
		if (appInfo.getIcon() == null) {
			icon.setImageResource(R.drawable.ic_default);
		} else {
			icon.setBackground(appInfo.getIcon());
		}
		name.setText(appInfo.getAppName());
		version.setText(String.format(context.getResources().getString(
				R.string.am_dialog_version), appInfo.getVersionName()));
		size.setText(SizeFormatter.makeSizeToString(appInfo.getSize()));
		if (selectedApps.contains(appInfo)) {
			selected.setBackgroundResource(R.drawable.item_selected);
		} else {
			selected.setBackgroundResource(R.drawable.item_select);
		}
		((ViewGroup) selected.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping membership and redrawing also updates the group header's all, none or
				// partial mark.
				if (selectedApps.contains(appInfo)) {
					selectedApps.remove(appInfo);
				} else {
					selectedApps.add(appInfo);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		switch (groupTypes.get(groupPosition)) {
		case 0:
			count = (installedApps != null) ? installedApps.size() : 0;
			break;
		case 1:
			count = (uninstalledApps != null) ? uninstalledApps.size() : 0;
			break;
		default:
			break;
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return groupTypes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.am_manager_in_group, parent, false);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.am_manager_in_group_icon);
		if (isExpanded) {
			arrow.setImageResource(R.drawable.full_scan_up);
		} else {
			arrow.setImageResource(R.drawable.full_scan_down);
		}
		TextView title = (TextView) convertView.findViewById(R.id.am_manager_in_group_title);
		TextView size = (TextView) convertView.findViewById(R.id.am_manager_in_group_size);
		final ImageView selected = (ImageView) convertView.findViewById(R.id.am_manager_in_group_select);
		if (getChildrenCount(groupPosition) >= 0) {
			title.setText(getGroupTitle(groupPosition));
			size.setText(getGroupSize(groupPosition));
			final List<AppInfo> apps = getAppsInGroup(groupPosition);
			// Groups with no entries get no toggle listener and have their image cleared.
			if (apps != null && apps.size() > 0) {
				int selectedCount = 0;
				for (AppInfo info : apps) {
					if (selectedApps.contains(info)) {
						++selectedCount;
					}
				}
				// Three states by selected count: with 4 entries, 4 selected shows the full mark,
				// 0 the empty one and 2 the partial one.
				if (selectedCount == apps.size()) {
					selected.setBackgroundResource(R.drawable.item_selected);
				} else if (selectedCount == 0) {
					selected.setBackgroundResource(R.drawable.item_select);
				} else {
					selected.setBackgroundResource(R.drawable.item_selected_one);
				}
				selected.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A fully selected group is deselected as a whole; otherwise only missing
						// entries are added, so no duplicates enter the shared list.
						if (selectedApps.containsAll(apps)) {
							selectedApps.removeAll(apps);
						} else {
							for (AppInfo info : apps) {
								if (!selectedApps.contains(info)) {
									selectedApps.add(info);
								}
							}
						}
						notifyDataSetChanged();
					}
				});
			} else {
				selected.setImageDrawable(null);
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows handle taps through their own info and selection listeners instead.
		return false;
	}

}
