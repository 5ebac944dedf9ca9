/*
 * Renders three kinds of row from one flat list of strings. getItemViewType sorts rows by
 * hard-coded position: 0, 3, 5, 8 and 12 are headers, 1, 4, 9, 10 and 11 are switches, and every
 * other position is plain text. getView inflates and caches a different holder for each kind.
 * Switch images come from boolean preferences read at bind time, so a preference change followed
 * by notifyDataSetChanged is enough to update them. isEnabled disables any row whose text is in
 * tags, which keeps header rows from reaching SetsActivity's click handler.
 */
package com.talmelor.antivirus.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.AppUtils;

import java.util.ArrayList;

public class SetsAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	private ArrayList<String> tags = new ArrayList<String>();
	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * These ids must lie in 0 to getViewTypeCount()-1, because ListView uses them to index its
	 * recycled-view pools.
	 */
	private int TYPE_SWITCH = 0;
	private int TYPE_TAG = 1;
	private int TYPE_TEXT = 2;

	public SetsAdapter(Context context, ArrayList<String> tags,
			ArrayList<String> items) {
		super();
		this.context = context;
		this.tags = tags;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values that getItemViewType returns, which is three.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0 || position == 3 || position == 5 || position == 8
				|| position == 12) {
			return TYPE_TAG;
		} else if (position == 1 || position == 4 || position == 9
				|| position == 10 || position == 11) {
			return TYPE_SWITCH;
		}
		return TYPE_TEXT;
	}

	@Override
	public boolean isEnabled(int position) {
		// section headers are listed in tags and can't be clicked
		if (tags.contains(getItem(position))) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled for each row instead of treating every row
		// as clickable.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextViewHolder tagHolder = null;
		SwitchViewHolder switchHolder = null;
		TextViewHolder textHolder = null;
		int type = getItemViewType(position);
		// Because view types are reported, ListView only passes a recycled view from a row of the
		// same type, so casting its tag to that type's holder below matches what was stored.
		if (convertView == null) {
			if (type == TYPE_TAG) {
				convertView = this.inflater.inflate(R.layout.item_sets_tag,
						parent, false);
				tagHolder = new TextViewHolder();
				tagHolder.textView = (TextView) convertView
						.findViewById(R.id.lv_sets_tag_txt);
				convertView.setTag(tagHolder);
			} else if (type == TYPE_SWITCH) {
				convertView = this.inflater.inflate(R.layout.item_sets,
						parent, false);
				switchHolder = new SwitchViewHolder();
				switchHolder.titleText = (TextView) convertView
						.findViewById(R.id.lv_sets_txt);
				switchHolder.switchIcon = (ImageView) convertView
						.findViewById(R.id.lv_sets_img);
				convertView.setTag(switchHolder);
			} else if (type == TYPE_TEXT) {
				convertView = this.inflater.inflate(R.layout.item_sets_text,
						parent, false);
				textHolder = new TextViewHolder();
				textHolder.textView = (TextView) convertView
						.findViewById(R.id.lv_sets_text_txt);
				convertView.setTag(textHolder);
			}

		} else {
			if (type == TYPE_TAG) {
				tagHolder = (TextViewHolder) convertView.getTag();
			} else if (type == TYPE_SWITCH) {
				switchHolder = (SwitchViewHolder) convertView.getTag();
			} else if (type == TYPE_TEXT) {
				textHolder = (TextViewHolder) convertView.getTag();
			}
		}
		if (type == TYPE_TAG) {
			// Headers and text rows share TextViewHolder but use different layouts and TextView
			// ids.
			tagHolder.textView.setText(items.get(position));
		} else if (type == TYPE_SWITCH) {
			switchHolder.titleText.setText(items.get(position));

			// The default of true applies to any switch position without a key of its own, and it
			// matches the defaults SetsActivity uses when toggling.
			boolean isOpen = true;
			if (position == 1) {
				isOpen = AppUtils.getPreferences(
						context,
						"SETTING_REAL_TIME_PROTECTION", true);
			}
			if (position == 4) {
				isOpen = AppUtils.getPreferences(
						context,
						"SETTING_AUTO_CLEAN_SWITCH", true);
			}
			if (position == 9) {
				isOpen = AppUtils.getPreferences(
						context, "SETTING_BROWER_HISTORY", true);
			}
			if (position == 10) {
				isOpen = AppUtils.getPreferences(
						context, "SETTING_SEARCH_HISTORY", true);
			}
			if (position == 11) {
				isOpen = AppUtils.getPreferences(
						context, "SETTING_CLIPBOARD", true);
			}

			// The null check skips the image when the inflated layout has no lv_sets_img view.
			if (switchHolder.switchIcon != null) {
				if (isOpen) {
					switchHolder.switchIcon
							.setBackgroundResource(R.drawable.settings_btn_on);
				} else {
					switchHolder.switchIcon
							.setBackgroundResource(R.drawable.settings_btn_off);
				}
			}
		} else if (type == TYPE_TEXT) {
			textHolder.textView.setText(items.get(position));
		}
		return convertView;
	}

	static class TextViewHolder {
		public TextView textView;
	}

	static class SwitchViewHolder {
		public TextView titleText;
		public ImageView switchIcon;
	}

}
