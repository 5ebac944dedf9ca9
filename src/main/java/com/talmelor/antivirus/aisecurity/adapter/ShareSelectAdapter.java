/*
 * Feeds a list of ShareItem entries to an adapter view, one row per item with an icon and a label
 * taken from item_share_select. Recycled rows keep their child views in a ViewHolder stored as the
 * row's tag, so views are looked up only when a row is first inflated. The adapter holds the
 * caller's list by reference.
 */
package com.talmelor.antivirus.aisecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.struct.ShareItem;

import java.util.ArrayList;
import java.util.List;

public class ShareSelectAdapter extends BaseAdapter
{
    private LayoutInflater inflater = null;
    private Context context = null;
    private List<ShareItem> items = new ArrayList<ShareItem>();

    public ShareSelectAdapter(Context context, List<ShareItem> items)
    {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if(convertView == null)
        {
            // Passing the parent with attachToRoot false applies its layout params, while the
            // adapter view stays in charge of adding the row.
            convertView = inflater.inflate(R.layout.item_share_select, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_share_select_image);
            viewHolder.label = (TextView) convertView.findViewById(R.id.item_share_select_text);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ShareItem item = this.items.get(position);
        // A null entry leaves a reused row showing whatever item it held before.
        if(item != null)
        {
            viewHolder.icon.setBackground(item.icon);
            viewHolder.label.setText(item.label);
        }

        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView label;
    }
}
