/*
 * Forwards every expandable-list adapter call, unchanged, to the adapter it wraps, so the list
 * sees the same groups, children, ids and views. Observer registration is forwarded too. The list
 * view registers through the wrapper, but the observer ends up on the wrapped adapter, so that
 * adapter's own notifyDataSetChanged reaches the list.
 */
package com.talmelor.antivirus.deepclean.lib;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Hands every call to the adapter it wraps, so group and child positions stay the same.
 */
public class GroupAdapterWrapper extends BaseExpandableListAdapter {

	private final BaseExpandableListAdapter adapter;

	public GroupAdapterWrapper(BaseExpandableListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Without this the observer would sit on the wrapper, which never notifies, and a change in
	 * the wrapped adapter would not redraw the list.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getGroupCount() {
		return adapter.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return adapter.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return adapter.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return adapter.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return adapter.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return adapter.getChildId(groupPosition, childPosition);
	}

	/**
	 * Passed through so the list treats item ids exactly as it would with the wrapped adapter.
	 */
	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return adapter.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return adapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return adapter.isChildSelectable(groupPosition, childPosition);
	}
}
