/*
 * Backs the full-scan result screen as an expandable list with a header row first, then a malware
 * group and a real-time protection warning group, each present only while it has items. groupTypes
 * maps each group position to a type code (0 header, 1 malware, 2 warnings), and getChild and
 * getChildrenCount read the matching list through it. items holds the current selection, which
 * starts as every item; row and group marks toggle it, and each redraw reports an all, some or
 * none state to the proxy. The details dialog reports back through FullScanAdapterProxy:
 * notifyDelete queues an item for deleteSelected, and notifyRecord removes it at once. Both
 * removal paths then drop empty groups, and when nothing remains they open the safe screen and
 * finish the activity.
 */
package com.talmelor.antivirus.fullscan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;
import com.talmelor.antivirus.fullscan.model.FullScanItem;
import com.talmelor.antivirus.fullscan.activity.FullScanActivity;
import com.talmelor.antivirus.fullscan.activity.FullScanProxy;
import com.talmelor.antivirus.fullscan.activity.FullScanSafeActivity;
import com.talmelor.antivirus.fullscan.dialog.FsInfoDialog;

import java.util.ArrayList;
import java.util.List;

public class FullScanAdapter extends BaseExpandableListAdapter implements FullScanAdapterProxy {

	/**
	 * Must be an Activity, and a FullScanActivity for refreshGroups, since showDetails and
	 * refreshGroups cast it.
	 */
	private Context context;

	private LayoutInflater inflater;

	private FullScanProxy proxy;

	/**
	 * The caller's list itself, not a copy, so additions and removals made here also show in it;
	 * realtimeList is held the same way.
	 */
	private List<FullScanItem> malwareList;

	private List<FullScanItem> realtimeList;

	/**
	 * The current selection, matched through contains and remove; the constructor fills it with
	 * every item.
	 */
	private List<FullScanItem> items = new ArrayList<FullScanItem>();

	/**
	 * Items queued by notifyDelete; they leave the lists only when deleteSelected runs.
	 */
	public List<FullScanItem> deleteList = new ArrayList<FullScanItem>();

	/**
	 * Type code per group position; the header is always at index 0 and the malware group always
	 * comes before the warnings group.
	 */
	private List<Integer> groupTypes = new ArrayList<Integer>();

	public FullScanAdapter(Context context, List<FullScanItem> malwareList,
			List<FullScanItem> realtimeList, FullScanProxy proxy) {
		groupTypes.add(0, 0);//第一个为header
		this.context = context;
		this.proxy = proxy;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.malwareList = malwareList;
		this.realtimeList = realtimeList;
		items.addAll(this.malwareList);
		items.addAll(this.realtimeList);

		// A group is listed only when its list is non-empty; no malware and one warning gives [0,
		// 2].
		if (this.malwareList.size() > 0)
			groupTypes.add(1);//恶意软件

		if (this.realtimeList.size() > 0)
			groupTypes.add(2);//实时保护
	}

	/**
	 * Returns the live selection list, so the caller sees later toggles and its changes affect the
	 * marks.
	 */
	public List<FullScanItem> getSelectedItems() {
		return this.items;
	}

	/**
	 * 增加恶意软件扫描项
	 * */
	public void addDangerItems(List<ScanItem> list) {
		// Duplicates are matched by package name against type 1 entries only; new entries are not
		// added to the selection, so they start unchecked.
		for (ScanItem item : list) {
			if (!isAlreadyListed(item))
				this.malwareList.add(new FullScanItem(item, 1));
		}

		// With only the header left there is no index 1 to read.
		if (groupTypes.size() < 2 || groupTypes.get(1) != 1)
			groupTypes.add(1, 1);

		notifyDataSetChanged();
	}

	public int getTotalCount() {
		return malwareList.size() + realtimeList.size();
	}

	/**
	 * Applies the queue filled by notifyDelete: each item leaves the malware list and the
	 * selection, and the queue is emptied. Groups are pruned before the redraw so no empty group
	 * is drawn.
	 */
	public void deleteSelected() {
		for (FullScanItem item : deleteList) {
			malwareList.remove(item);

			if (items.contains(item))
				items.remove(item);
		}
		deleteList.clear();
		refreshGroups();
		notifyDataSetChanged();
		proxy.groupExpand();
	}

	/**
	 * Returns the backing list for a group, or null for the header.
	 */
	private List<FullScanItem> getGroupList(int groupPosition) {
		List<FullScanItem> groupItems = null;
		switch (groupTypes.get(groupPosition)) {
		case 1:
			groupItems = malwareList;
			break;
		case 2:
			groupItems = realtimeList;
			break;
		default:
			break;
		}

		return groupItems;
	}

	/**
	 * The dialog gets this adapter as its FullScanAdapterProxy, so its actions come back through
	 * notifyDelete and notifyRecord.
	 */
	private void showDetails(FullScanItem item) {
		final FsInfoDialog fsInfoDialog = new FsInfoDialog(context, item, this);

		// 在显示对话框之前检查窗口是否处于激活状态
		if (!((Activity) context).isFinishing()) {
			fsInfoDialog.show();
		}
	}

	/**
	 * Only type 1 entries count, so an archive entry with the same package does not block a new
	 * one.
	 */
	private boolean isAlreadyListed(ScanItem item) {
		boolean isListed = false;
		for (FullScanItem fullScanItem : malwareList) {
			if ((fullScanItem.type == 1) && (fullScanItem.packageName.equals(item.packageName))) {
				isListed = true;
				break;
			}
		}
		return isListed;
	}

	private void refreshGroups() {
		// When no items remain, the safe screen starts and this activity finishes; pruning still
		// runs afterwards.
		if (getTotalCount() == 0) {
			context.startActivity(new Intent(context, FullScanSafeActivity.class));
			((FullScanActivity) context).finish();
		}

		// cleanup the groups that their size become 0
		int size = groupTypes.size();
		// Walks from the last index down to 1 so removals don't shift indices not yet checked and
		// the header is never removed. For example, [0, 1, 2] with no malware left keeps index 2,
		// removes index 1 and gives [0, 2].
		for (int i = size; i > 1; i--) {
			if (getChildrenCount(i - 1) == 0)
				groupTypes.remove(i - 1);
		}
	}

	/**
	 * Compares sizes: 2 when everything is selected, 0 when nothing is, 1 otherwise, so 3 items
	 * with 2 selected gives 1. With no items at all the first branch wins and gives 2.
	 */
	private void updateCheckButton() {
		if (items.size() == getTotalCount()) {
			proxy.checkButton(2);
		} else {
			if (items.size() == 0) {
				proxy.checkButton(0);
			} else {
				proxy.checkButton(1);
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		Object object = null;

		// The header and any unknown type yield null.
		switch (groupTypes.get(groupPosition)) {
		case 1:
			object = malwareList.get(childPosition);
			break;
		case 2:
			object = realtimeList.get(childPosition);
			break;
		default:
			break;
		}

		return object;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final FullScanItem item;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fullscan_list_child_item, parent,
					false);
		}

		ImageView fsChildIcon = (ImageView) convertView
				.findViewById(R.id.fs_child_icon);
		TextView fsChildTitle = (TextView) convertView
				.findViewById(R.id.fs_child_title);
		TextView fsChildDesc = (TextView) convertView
				.findViewById(R.id.fs_child_desc);
		TextView fsChildSize = (TextView) convertView
				.findViewById(R.id.fs_child_size);
		// Reset on every bind because a type 4 row hides this view, and the row may be reused for
		// another type.
		fsChildSize.setVisibility(View.VISIBLE);
		ImageView fsChildSelect = (ImageView) convertView
				.findViewById(R.id.fs_child_select);

		item = (FullScanItem) getChild(groupPosition, childPosition);

		// Only a header position gives null here, and the header has no children.
		if (item == null) {
			convertView = null;
		} else {
			// Type 1 shows title and package name; type 2 shows a labelled package name and the
			// file path; type 3 shows title and path; type 4 shows the detail as its description
			// and hides the size.
			switch (item.type) {
			case 0x01:
				fsChildIcon.setImageDrawable(item.icon);
				fsChildTitle.setText(item.title);
				fsChildDesc.setText(item.packageName);
				fsChildSize.setText(item.detail);
				break;
			case 0x02:// 安装包
				fsChildIcon.setImageDrawable(item.icon);
				fsChildTitle.setText("[" + context.getResources().getString(R.string.dclean_apk_file) + "] " + item.packageName);
				fsChildDesc.setText(item.path);
				fsChildSize.setText(item.detail);
				break;
			case 0x03:
				fsChildIcon.setImageDrawable(item.icon);
				fsChildTitle.setText(item.title);
				fsChildDesc.setText(item.path);
				fsChildSize.setText(item.detail);
				break;
			case 0x04:// Protection Warnings
				fsChildIcon.setImageDrawable(item.icon);
				fsChildTitle.setText(item.title);
				fsChildDesc.setText(item.detail);
				fsChildSize.setVisibility(View.GONE);
				break;
			}// end switch item.type

			if (items.contains(item)) {
				fsChildSelect.setBackgroundResource(R.drawable.item_selected);
			} else {
				fsChildSelect.setBackgroundResource(R.drawable.item_select);
			}

			ViewGroup checkLayout = (ViewGroup) fsChildSelect.getParent();

			// Listeners are set again on every bind so a reused row acts on its current item; the
			// redraw after a toggle also refreshes the group marks and the check button.
			checkLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (items.contains(item)) {
						items.remove(item);
					} else {
						items.add(item);
					}
					notifyDataSetChanged();
				}
			});

			LinearLayout fs_child_layout = (LinearLayout) convertView
					.findViewById(R.id.fs_child_layout);

			// Tapping the row body opens the details dialog instead of toggling the selection.
			fs_child_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetails(item);
				}
			});

		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;

		switch (groupTypes.get(groupPosition)) {
		case 0:
			count = 0;
			break;
		case 1:
			count = malwareList.size();
			break;
		case 2:
			count = realtimeList.size();
			break;
		default:
			count = 0;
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
		// Runs on every group-count query, so each redraw pushes the current selection state to
		// the proxy.
		updateCheckButton();

		return groupTypes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = null;

		// Group 0 is always the header; convertView is ignored and a fresh layout is inflated on
		// each call, so header and group layouts are never swapped.
		if (groupPosition == 0) {
			view = inflater.inflate(R.layout.full_scan_header, parent, false);

			TextView fullScanNum = (TextView) view
					.findViewById(R.id.full_scan_header_num);
			LinearLayout fullScanBgLinearLayout = (LinearLayout) view
					.findViewById(R.id.full_scan_bg);
			// Red background and checkContain(true) while any malware remains, orange and false
			// otherwise.
			if (malwareList.size() > 0) {
				fullScanBgLinearLayout.setBackgroundColor(Color.parseColor("#FFe13f3f"));
				proxy.checkContain(true);
			} else {
				fullScanBgLinearLayout.setBackgroundColor(Color.parseColor("#FFfb8d1f"));
				proxy.checkContain(false);
			}

			// The count covers all remaining items, selected or not.
			fullScanNum.setText(String.format(
                    context.getResources().getString(R.string.antivirus_risks),
                    String.valueOf(getTotalCount())));
		} else {
			final List<FullScanItem> groupList;
			view = inflater.inflate(R.layout.fullscan_list_group_item, parent,
					false);
			TextView fsGroupTitle = (TextView) view
					.findViewById(R.id.fs_group_title);
			ImageView fsGroupSelect = (ImageView) view
					.findViewById(R.id.fs_group_select);
			ImageView fs_group_icon = (ImageView) view
					.findViewById(R.id.fs_group_icon);
			if (isExpanded) {
				fs_group_icon
						.setImageResource(R.drawable.full_scan_up);
			}else {
				fs_group_icon.setImageResource(R.drawable.full_scan_down);
			}
			

			if (getChildrenCount(groupPosition) >= 0) {
				switch (groupTypes.get(groupPosition)) {
				case 1:
					fsGroupTitle.setText(context.getResources().getString(
							R.string.antivirus_danger_malware)
							+ " (" + getChildrenCount(groupPosition) + ")");
					break;
				case 2:
					fsGroupTitle.setText(context.getResources().getString(
							R.string.full_scan_realtime)
							+ " (" + getChildrenCount(groupPosition) + ")");
					break;
				default:
					break;
				}

				groupList = getGroupList(groupPosition);

				if (groupList != null && groupList.size() > 0) {
					int selCount = 0;
					for (FullScanItem groupSel : groupList) {
						if (items.contains(groupSel))
							selCount++;
					}

					// Three states: all, none or some selected, so 1 of 3 gives the partial mark.
					if (selCount == groupList.size()) {
						fsGroupSelect
								.setBackgroundResource(R.drawable.item_selected);
					} else if (selCount == 0) {
						fsGroupSelect
								.setBackgroundResource(R.drawable.item_select);
					} else {
						fsGroupSelect
								.setBackgroundResource(R.drawable.item_selected_one);
					}

					fsGroupSelect.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A fully selected group is cleared; otherwise its missing items are
							// added, so a partly selected group becomes fully selected.
							if (items.containsAll(groupList)) {
								items.removeAll(groupList);
							}else {	
								for (FullScanItem groupItem : groupList) {
									if (!items.contains(groupItem)) {
										items.add(groupItem);
									}
								}
							}
							
							notifyDataSetChanged();
						}
					});
				} else {
					// An empty group's mark has its image cleared.
					fsGroupSelect.setImageDrawable(null);
				}

			}
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child taps are handled by the row's own listeners instead.
		return false;
	}

	@Override
	public void notifyDelete(FullScanItem item) {
		// Only queues the item; the lists and groups stay unchanged until deleteSelected.
		deleteList.add(item);
	}

	@Override
	public void notifyRecord(final FullScanItem item) {
		// Types 1 to 3 are malware entries and type 4 is a warning. The item is removed at once,
		// and the selection, group pruning and redraw follow as in deleteSelected.
		switch (item.type) {
		case 0x01:// malware
		case 0x02:// malware
		case 0x03:// malware
			malwareList.remove(item);
			break;
		case 0x04:// protection warnings
			realtimeList.remove(item);
			break;
		}
		if (items.contains(item)) {
			items.remove(item);
		}
		refreshGroups();
		notifyDataSetChanged();
		proxy.groupExpand();
	}

}
