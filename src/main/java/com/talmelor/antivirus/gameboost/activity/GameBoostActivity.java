/*
 * Shows the boosted games as a grid of tiles, with one extra tile at the end for picking games. A
 * game tile calls GameBoostManager.launchGame. The last tile opens a multi-choice dialog over the
 * apps in the database, where each tap writes that app's boost flag at once and reloads the grid.
 * On first open this screen also places a home-screen shortcut to itself.
 */
package com.talmelor.antivirus.gameboost.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.BitmapUtils;
import com.talmelor.antivirus.appmanager.struct.AppInfo;
import com.talmelor.antivirus.appmanager.util.AppManagerUtil;
import com.talmelor.antivirus.gameboost.util.GameBoostManager;
import com.talmelor.antivirus.setting.util.ShortcutCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Game boost: the boosted games as tiles, which boost and launch, and a last tile to pick the
 * games among the user apps.
 */
public class GameBoostActivity extends BaseActivity {

	private List<AppInfo> games = new ArrayList<AppInfo>();
	private BaseAdapter adapter;

	/**
	 * A list of apps with a check each; a tap stores the app's new flag.
	 */
	public static void showAppChoice(Context context, int titleId, final List<AppInfo> apps,
			final boolean[] checked, final DialogInterface.OnMultiChoiceClickListener listener) {
		String[] labels = new String[apps.size()];
		for (int i = 0; i < apps.size(); i++) {
			labels[i] = apps.get(i).getAppName();
		}
		// The dialog ticks and unticks entries in checked itself. The OK button only closes it,
		// since each tap has already gone to the listener.
		new AlertDialog.Builder(context).setTitle(titleId).setMultiChoiceItems(labels, checked, listener)
				.setPositiveButton(R.string.ok, null).show();
	}

	private void chooseGames() {
		final List<AppInfo> apps = new AppManagerUtil(this).getDatabaseApps();
		boolean[] checked = new boolean[apps.size()];
		for (int i = 0; i < apps.size(); i++) {
			// An app starts ticked only when its stored boost value is exactly "1"; any other
			// value, null included, starts unticked.
			checked[i] = "1".equals(apps.get(i).getBoost());
		}
		showAppChoice(this, R.string.game_boost_choose, apps, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				GameBoostManager.getInstance().setBoosted(apps.get(which).getPackageName(), isChecked);
				// Reloads after every tap so the grid shows the new set even while the dialog is
				// still open.
				reload();
			}
		});
	}

	private void reload() {
		// The adapter reads the games field on every call, so swapping the list and notifying is
		// enough to redraw.
		games = GameBoostManager.getInstance().getBoostedGames();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_boost);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_game_boost));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// One tile more than there are games: the last position is always the add tile,
				// whose item is null.
				return games.size() + 1;
			}

			@Override
			public Object getItem(int position) {
				return position < games.size() ? games.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(GameBoostActivity.this).inflate(R.layout.item_game, parent, false);
				ImageView icon = (ImageView) view.findViewById(R.id.game_icon);
				TextView name = (TextView) view.findViewById(R.id.game_name);
				if (position < games.size()) {
					try {
						// An icon that fails to decode falls back to the default image.
						icon.setImageDrawable(BitmapUtils.byteArrayToDrawable(games.get(position).getIconBytes()));
					} catch (Exception e) {
						icon.setImageResource(R.drawable.ic_default);
					}
					name.setText(games.get(position).getAppName());
				} else {
					icon.setImageResource(R.drawable.item_selected_one);
					name.setText(R.string.game_boost_add);
				}
				return view;
			}
		};
		GridView grid = (GridView) findViewById(R.id.game_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < games.size()) {
					GameBoostManager.getInstance().launchGame(GameBoostActivity.this, games.get(position).getPackageName());
				} else {
					chooseGames();
				}
			}
		});
		// The shortcut is created only while the flag is unset, and the flag is set right after,
		// so it is made once.
		if (!AppUtils.getPreferences(this, "GAME_BOOST_IS_CREATE", false)) {
			new ShortcutCreator().createShortcut(getApplicationContext(), new Intent(this, GameBoostActivity.class),
					getString(R.string.title_game_boost), R.drawable.menu_game_boost_notice);
			AppUtils.setPreferences(this, "GAME_BOOST_IS_CREATE", true);
		}
		// Must follow the adapter assignment, since reload calls notifyDataSetChanged on it.
		reload();
	}
}
