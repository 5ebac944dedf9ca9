/*
 * Adapts the drawer's MenuItem list to ListView rows using two view types. Position 0 is inflated
 * as a disabled header row. Every other row shows an icon and text and reuses recycled views
 * through a ViewHolder stored as the view's tag. The adapter keeps the caller's list reference, so
 * its positions match the caller's indexes.
 */
package com.talmelor.antivirus.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.main.struct.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    /**
     * View type ids must fall in 0 to getViewTypeCount()-1, which is why they are 0 and 1 and the
     * count is 2.
     */
    private int typeItem = 0;
    private int typeTag = 1;

    private LayoutInflater inflater = null;
    private Context context = null;

    private List<MenuItem> items = new ArrayList<>();

    public MenuAdapter(Context context, List<MenuItem> items) {

        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns false because the header row at position 0 is disabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only position 0 is disabled, which pairs with the MENU_NULL placeholder that MainActivity
     * puts first.
     */
    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? typeTag : typeItem;
    }

    /**
     * The header is inflated fresh on each call. ListView passes back only a recycled view of the
     * same type, so a non-null convertView for an item row always carries a ViewHolder tag. A null
     * item leaves the row's recycled contents as they were.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        if (type == typeTag) {
            view = inflater.inflate(R.layout.item_menu_tag, parent, false);
        } else if (type == typeItem) {
            ViewHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_menu, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) view.findViewById(R.id.item_menu_text);
                holder.icon = (ImageView) view.findViewById(R.id.item_menu_image);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            MenuItem item = items.get(position);
            if (item != null) {
                holder.text.setText(item.text);
                holder.icon.setBackgroundResource(item.icon);
            }
        }

        return view;
    }

    static class ViewHolder {
        public TextView text;
        public ImageView icon;
    }
}
