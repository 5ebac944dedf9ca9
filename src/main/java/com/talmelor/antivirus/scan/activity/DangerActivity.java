/*
 * Lists what the last scan left to act on: non-ignored records of type black first, then the
 * privacy items found now, in one ListView whose positions run through both lists. Every onResume
 * and every ignore or clean click calls reload. It prunes the record table, queries both lists
 * again and stores the privacy count. It then either refreshes the rows or replaces the screen
 * with SafeActivity once both lists are empty. The adapter reads the two list fields directly, so
 * they must be reassigned before notifyDataSetChanged.
 */
package com.talmelor.antivirus.scan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;
import com.talmelor.antivirus.aisecurity.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The threat list: black records that are not ignored, to uninstall or ignore, then the privacy
 * items, to clean. Each return reloads it; once nothing is left it gives way to the safe screen.
 */
public class DangerActivity extends BaseActivity {

	private List<ScanItem> threats = new ArrayList<ScanItem>();
	private List<String> privacyItems = new ArrayList<String>();
	private BaseAdapter adapter;

	/**
	 * Static so ScanVirusActivity can count threats the same way when choosing where to go; a
	 * package on the ignore list is dropped here even though its black record stays.
	 */
	public static List<ScanItem> queryThreats() {
		List<ScanItem> threats = new ArrayList<ScanItem>();
		for (ScanItem item : DatabaseManager.getInstance().recordDao.query("black")) {
			if (!DatabaseManager.getInstance().recordDao.isIgnored(item.packageName)) {
				threats.add(item);
			}
		}
		return threats;
	}

	private void reload() {
		// Runs before the query so records this removes never show up as rows.
		DatabaseManager.getInstance().recordDao.removeInvalid();
		threats = queryThreats();
		privacyItems = ScanVirusActivity.findPrivacyItems(this);
		// Kept in step with the list so the stored count matches what this screen shows after a
		// clean.
		AppUtils.setPreferences(this, "SUSPICIOUS_COUT", privacyItems.size());
		if (threats.isEmpty() && privacyItems.isEmpty()) {
			startActivity(new Intent(this, SafeActivity.class));
			finish();
		} else {
			// Only reached with adapter set, because onCreate builds it before the first onResume.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebinds a recycled row completely, since a view used for a threat may come back for a
	 * privacy item; this is why detail text and the ignore button's visibility are set in both
	 * branches. Example: with 2 threats and 3 privacy items, position 3 shows privacyItems[1].
	 */
	private View bindRow(int position, View view) {
		ImageView icon = (ImageView) view.findViewById(R.id.image_icon);
		TextView label = (TextView) view.findViewById(R.id.text_label);
		TextView detail = (TextView) view.findViewById(R.id.text_virus_name);
		TextView action = (TextView) view.findViewById(R.id.danger_action);
		TextView ignore = (TextView) view.findViewById(R.id.danger_ignore);
		if (position < threats.size()) {
			final ScanItem item = threats.get(position);
			icon.setBackground(item.icon);
			label.setText(item.label);
			detail.setText(item.virusName);
			action.setText(R.string.uninstall);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No reload here; the system uninstall screen covers this one, and onResume
					// reloads when it returns.
					startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + item.packageName)));
				}
			});
			ignore.setVisibility(View.VISIBLE);
			ignore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DatabaseManager.getInstance().recordDao.addIgnored(item);
					reload();
				}
			});
		} else {
			final String item = privacyItems.get(position - threats.size());
			icon.setBackgroundResource(R.drawable.icon_alert);
			label.setText(item);
			detail.setText("");
			action.setText(R.string.clean);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ScanVirusActivity.cleanPrivacyItem(DangerActivity.this, item);
					reload();
				}
			});
			ignore.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_danger);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_threats));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return threats.size() + privacyItems.size();
			}

			@Override
			public Object getItem(int position) {
				return position < threats.size() ? threats.get(position) : privacyItems.get(position - threats.size());
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(DangerActivity.this).inflate(R.layout.item_danger, parent, false);
				}
				return bindRow(position, convertView);
			}
		};
		((ListView) findViewById(R.id.listview_danger)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		reload();
	}
}
