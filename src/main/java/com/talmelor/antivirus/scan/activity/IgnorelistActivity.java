/*
 * Shows the items marked as ignored in a list and lets the user take each one off that list.
 * onCreate loads the ignored items from the record DAO into the items field. The anonymous adapter
 * reads that field for its count and its rows. Each row's delete button carries its current
 * ScanItem as a tag. Clicking it removes the item from the list and from the ignore table, puts it
 * back among the records when its file is still on disk, and refreshes the list. onCreate must
 * fill items and inflater before the adapter is attached, because the adapter reads both.
 */
package com.talmelor.antivirus.scan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;

import java.io.File;
import java.util.List;

public class IgnorelistActivity extends BaseActivity {

    private ListView listView = null;
    private LayoutInflater inflater = null;
    private List<ScanItem> items = null;

    /**
     * The adapter holds no data of its own; it reads the activity's items and inflater fields, so
     * it only works after onCreate has assigned them.
     */
    private BaseAdapter adapter = new BaseAdapter() {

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
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Only a newly inflated row gets a holder and a click listener, while a recycled row
            // keeps the ones it already has. That is why the listener reads its item from the
            // button tag rather than capturing the position i.
            if (view == null) {
                view = inflater.inflate(R.layout.item_ignore, null);
                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.image_icon);
                holder.label = (TextView) view.findViewById(R.id.text_label);
                holder.deleteButton = (ImageView) view.findViewById(R.id.image_delete);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The tag holds the item bound most recently by getView, so after a row is
                        // recycled the click acts on the item that row currently shows.
                        ScanItem item = (ScanItem) view.getTag();
                        if (item != null) {
                            // The item is removed from the in-memory list before
                            // notifyDataSetChanged runs below, so the refreshed count drops by one
                            // at once.
                            items.remove(item);
                            DatabaseManager.getInstance().recordDao.removeIgnored(item.packageName);

                            // Put the item back into the records if its file still exists and it is not recorded yet
                            File file = new File(item.filePath);
                            // The exists check keeps a second record from being added for the
                            // same key.
                            if (file.exists() && !DatabaseManager.getInstance().recordDao.exists(item.packageName)) {
                                DatabaseManager.getInstance().recordDao.add(item);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                view.setTag(holder);
            }
            final ScanItem item = items.get(i);
            if (item != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                // Resetting the tag on every bind keeps the single listener of a recycled row
                // pointing at the item for this position.
                holder.deleteButton.setTag(item);

                holder.icon.setBackground(item.icon);
                holder.label.setText(item.label);
            }
            return view;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView label;
            public ImageView deleteButton;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignorelist);

        ((TextView)findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_ignore_list));
        ((LinearLayout)findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must run before setAdapter below, because the list asks the adapter for getCount as soon
        // as it lays out.
        items = DatabaseManager.getInstance().recordDao.queryIgnored();

        inflater = getLayoutInflater();
        listView = (ListView) findViewById(R.id.listview_ignore);
        listView.setAdapter(adapter);
    }
}
