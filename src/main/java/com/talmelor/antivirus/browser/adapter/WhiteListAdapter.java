/*
 * Shows the browser white list as rows, each with a URL and a remove button. The list is fetched
 * from BrowserManager when the adapter is built, and getCount and getView read it by position.
 * Pressing remove asks BrowserManager to drop that URL, removes the entry from this adapter's
 * list, and calls notifyDataSetChanged so the rows redraw.
 */
package com.talmelor.antivirus.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.browser.BrowserManager;
import com.talmelor.antivirus.browser.struct.WhiteListItem;

import java.util.List;

public class WhiteListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<WhiteListItem> items = BrowserManager.getInstance().getWhiteList();
	
	public WhiteListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. A new row is inflated and its views are cached in a ViewHolder stored
		// as the tag. A reused row gets its holder back from that tag, which avoids repeated
		// findViewById calls.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_white_list, null);
			holder.urlText = (TextView)convertView.findViewById(R.id.while_url);
			holder.removeButton = (ImageView)convertView.findViewById(R.id.white_remove);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.urlText.setText(items.get(position).url);
		// The listener is set again on every bind, so a recycled row acts on the position it now
		// shows rather than the one it was first built for.
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrowserManager.getInstance().removeFromWhiteList(items.get(position).url);
				
				items.remove(position);
				
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView urlText;
		public ImageView removeButton;
	}

}
