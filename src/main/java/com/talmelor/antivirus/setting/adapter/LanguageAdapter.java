/*
 * Binds a list of LanguageItem to rows that show the item's text and, for selected items, a
 * selection image. The constructor keeps the caller's list reference, so selection flags the
 * caller changes show up after notifyDataSetChanged. Rows are recycled through a holder stored in
 * each view's tag.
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
import com.talmelor.antivirus.setting.model.LanguageItem;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	/**
	 * The initial empty list is always replaced by the constructor argument.
	 */
	private List<LanguageItem> items = new ArrayList<LanguageItem>();

	public LanguageAdapter(Context context, List<LanguageItem> items) {
		super();
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		LanguageViewHolder holder = null;
		if (convertView == null) {
			// Inflating with the parent but not attaching gives the row correct layout params;
			// ListView attaches it itself.
			convertView = this.inflater.inflate(
					R.layout.item_language, parent, false);
			holder = new LanguageViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.lv_language_txt);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.lv_language_img);
			convertView.setTag(holder);
		} else {
			holder = (LanguageViewHolder) convertView.getTag();
		}
		holder.titleText.setText(items.get(position).text);
		// Unselected rows reset the background to 0 because a recycled row may still carry the
		// previous row's selection image.
		if (items.get(position).selected) {
			holder.iconView.setBackgroundResource(R.drawable.lang_select);
		} else {
			holder.iconView.setBackgroundResource(0);
		}
		return convertView;
	}

	static class LanguageViewHolder {
		public TextView titleText;
		public ImageView iconView;
	}

}
