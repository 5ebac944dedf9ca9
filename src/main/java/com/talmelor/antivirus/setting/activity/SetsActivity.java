/*
 * Main settings list. setupList builds two string lists: tags holds the five section headers, and
 * items holds all 17 rows in display order, headers included. SetsAdapter uses both lists to lay
 * out the rows and to disable the headers. onItemClick dispatches on row position, so the order of
 * items, the position checks here and the position checks in SetsAdapter must stay in step. Switch
 * rows flip boolean preferences that default to true and then refresh the adapter. Other rows open
 * screens, create home-screen shortcuts, or log an analytics event before opening the update link
 * or the about screen.
 */
package com.talmelor.antivirus.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.AboutActivity;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.boost.activity.BoostActivity;
import com.talmelor.antivirus.clean.activity.CleanScanActivity;
import com.talmelor.antivirus.scan.activity.IgnorelistActivity;
import com.talmelor.antivirus.setting.adapter.SetsAdapter;
import com.talmelor.antivirus.setting.util.ShortcutCreator;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class SetsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView = null;
	private SetsAdapter adapter = null;
	private Tracker tracker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sets);
		// The tracker is used only by the update and about rows, positions 15 and 16.
		tracker = getTracker();
		((TextView) findViewById(R.id.text_title)).setText(getResources()
				.getString(R.string.title_settings));
		((LinearLayout) findViewById(R.id.button_back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		listView = (ListView) findViewById(R.id.lv_sets_content);
		setupList();
	}

	private void setupList() {
		// SetsAdapter only checks membership in this list to disable header rows, so each header
		// string in items must be exactly equal to one here.
		ArrayList<String> tags = new ArrayList<String>();
		tags.add(getResources().getString(R.string.sets_tag_antivirus));
		tags.add(getResources().getString(R.string.sets_tag_shortcut));
		tags.add(getResources().getString(R.string.sets_tag_privacy));
		tags.add(getResources().getString(R.string.sets_tag_boost));
		tags.add(getResources().getString(R.string.sets_tag_general));

		// Resulting positions: 0 antivirus header, 1 protection, 2 ignore list, 3 boost header, 4
		// auto clean, 5 shortcut header, 6 and 7 shortcuts, 8 privacy header, 9 to 11 privacy
		// switches, 12 general header, 13 notification, 14 language, 15 update, 16 about.
		ArrayList<String> items = new ArrayList<String>();
		items.add(getResources().getString(R.string.sets_tag_antivirus));
		items.add(getResources()
				.getString(R.string.sets_antivirus_protection));
		items.add(getResources().getString(R.string.sets_antivirus_ignore));
		items.add(getResources().getString(R.string.sets_tag_boost));
		items.add(getResources().getString(R.string.sets_boost_auto));
		items.add(getResources().getString(R.string.sets_tag_shortcut));
		// Both shortcut rows fill the same format string, each with a different screen title.
		items.add(String.format(
				getResources().getString(R.string.sets_shortcut_create),
				getResources().getString(R.string.title_boost)));
		items.add(String.format(
				getResources().getString(R.string.sets_shortcut_create),
				getResources().getString(R.string.title_junk_clean)));
		items.add(getResources().getString(R.string.sets_tag_privacy));
		items.add(getResources().getString(R.string.sets_privacy_browser));
		items.add(getResources().getString(R.string.sets_privacy_search));
		items.add(getResources().getString(R.string.sets_privacy_clipboard));
		items.add(getResources().getString(R.string.sets_tag_general));
		items.add(getResources().getString(R.string.sets_tag_notification));
		items.add(getResources().getString(R.string.sets_general_language));
		items.add(getResources().getString(R.string.menu_update));
		items.add(getResources().getString(R.string.menu_about));

		adapter = new SetsAdapter(this, tags, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked row's own text, used as the toast message after a shortcut is created.
		String title = parent.getItemAtPosition(position).toString();

		// Header positions 0, 3, 5, 8 and 12 have no branch; the adapter also reports them as
		// disabled.
		if (position == 1) {
			// The default of true matches the one SetsAdapter uses, so a switch never set shows as
			// on and the first tap turns it off.
			boolean isOpen = AppUtils.getPreferences(SetsActivity.this,
					"SETTING_REAL_TIME_PROTECTION", true);
			AppUtils.setPreferences(SetsActivity.this,
					"SETTING_REAL_TIME_PROTECTION", !isOpen);
			// The adapter reads the preference again when it rebinds, so this refresh is what
			// updates the switch image.
			adapter.notifyDataSetChanged();
		} else if (position == 2) {
			Intent intent = new Intent(SetsActivity.this,
					IgnorelistActivity.class);
			startActivity(intent);
		} else if (position == 4) {
			boolean isOpen = AppUtils.getPreferences(SetsActivity.this,
					"SETTING_AUTO_CLEAN_SWITCH", true);
			AppUtils.setPreferences(SetsActivity.this,
					"SETTING_AUTO_CLEAN_SWITCH", !isOpen);
			adapter.notifyDataSetChanged();
		} else if (position == 6) {
			// Each shortcut gets an explicit Intent to its target activity, a label and an icon,
			// and is created with the application context.
			ShortcutCreator help = new ShortcutCreator();
			Intent shortcutIntent = new Intent(SetsActivity.this,
					BoostActivity.class);
			String shortcutName = getResources().getString(R.string.shortcut_boost);
			help.createShortcut(getApplicationContext(), shortcutIntent,
					shortcutName, R.drawable.shortcut_boost_icon);
			// The toast repeats the row text as confirmation.
			Toast.makeText(this,title,Toast.LENGTH_SHORT).show();
		} else if (position == 7) {
			ShortcutCreator help = new ShortcutCreator();
			Intent shortcutIntent = new Intent(SetsActivity.this,
					CleanScanActivity.class);
			String shortcutName = getResources().getString(R.string.shortcut_clean);
			help.createShortcut(getApplicationContext(), shortcutIntent,
					shortcutName, R.drawable.shortcut_clean_icon);
			Toast.makeText(this,title,Toast.LENGTH_SHORT).show();
		} else if (position == 9) {
			boolean isOpen = AppUtils.getPreferences(SetsActivity.this,
					"SETTING_BROWER_HISTORY", true);
			AppUtils.setPreferences(SetsActivity.this,
					"SETTING_BROWER_HISTORY", !isOpen);
			adapter.notifyDataSetChanged();
		}else if (position == 10) {
			boolean isOpen = AppUtils.getPreferences(SetsActivity.this,
					"SETTING_SEARCH_HISTORY", true);
			AppUtils.setPreferences(SetsActivity.this,
					"SETTING_SEARCH_HISTORY", !isOpen);
			adapter.notifyDataSetChanged();
		}else if (position == 11) {
			boolean isOpen = AppUtils.getPreferences(SetsActivity.this,
					"SETTING_CLIPBOARD", true);
			AppUtils.setPreferences(SetsActivity.this,
					"SETTING_CLIPBOARD", !isOpen);
			adapter.notifyDataSetChanged();
		}else if (position == 13) {
			Intent intent = new Intent(SetsActivity.this,
					NotificationActivity.class);
			startActivity(intent);
		}else if (position == 14) {
			startActivity(new Intent(SetsActivity.this,LanguageActivity.class));
		} else if (position == 15) {
			// The analytics event is sent before leaving for the update link.
			tracker.send(new HitBuilders.EventBuilder().setCategory("Update")
					.setAction("setting_update").setLabel("update").build());
			// The app's own package name is passed to AppUtils.openAppUrl.
			AppUtils.openAppUrl(SetsActivity.this, getPackageName());
		} else if (position == 16) {
			// Same event pattern as the update row, with its own category, action and label.
			tracker.send(new HitBuilders.EventBuilder().setCategory("Setting")
					.setAction("about_menu").setLabel("about").build());
			startActivity(new Intent(SetsActivity.this, AboutActivity.class));
		}
	}

}
