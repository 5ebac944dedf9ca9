/*
 * Lists the apps marked as payment apps and guards their launch. The list comes from
 * PaymentDao.queryPaid. The add button opens GameBoostActivity's shared multi-choice dialog over
 * the grouped apps, writing each tap's payment flag straight to the database and reloading.
 * Tapping a listed app checks it against the black records of the scan history. A match shows a
 * warning instead of launching; otherwise the app starts.
 */
package com.talmelor.antivirus.payment.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.database.PaymentDao;
import com.talmelor.antivirus.aisecurity.dialog.ComDialogFormat;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.BitmapUtils;
import com.talmelor.antivirus.appmanager.struct.AppInfo;
import com.talmelor.antivirus.appmanager.util.AppManagerUtil;
import com.talmelor.antivirus.gameboost.activity.GameBoostActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment security: the apps marked as payment apps, which open only while the virus scan has not
 * found them black.
 */
public class PaymentInActivity extends BaseActivity {

	private List<AppInfo> paidApps = new ArrayList<AppInfo>();
	private BaseAdapter adapter;

	private void reload() {
		// The adapter reads paidApps on every call, so replacing the list and notifying is enough
		// to redraw it.
		paidApps = DatabaseManager.getInstance().paymentDao.queryPaid();
		adapter.notifyDataSetChanged();
	}

	private void choosePaymentApps() {
		final List<AppInfo> apps = new AppManagerUtil(this).getGroupedApps();
		boolean[] checked = new boolean[apps.size()];
		for (int i = 0; i < apps.size(); i++) {
			// An app starts ticked only when its stored payment flag is exactly "1".
			checked[i] = "1".equals(apps.get(i).getPayment());
		}
		GameBoostActivity.showAppChoice(this, R.string.payment_choose, apps, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				PaymentDao paymentDao = DatabaseManager.getInstance().paymentDao;
				String packageName = apps.get(which).getPackageName();
				// Updating or inserting keeps one row per package, storing "1" when ticked and "0"
				// when unticked.
				if (paymentDao.exists(packageName)) {
					paymentDao.update(packageName, isChecked ? "1" : "0");
				} else {
					paymentDao.insert(packageName, isChecked ? "1" : "0");
				}
				reload();
			}
		});
	}

	private void open(AppInfo app) {
		// Any "black" record with the same package name blocks the launch; the first match ends
		// the search.
		for (ScanItem item : DatabaseManager.getInstance().recordDao.query("black")) {
			if (item.packageName.equals(app.getPackageName())) {
				ComDialogFormat warning = new ComDialogFormat(this);
				warning.setTitleText(getString(R.string.title_payment_security));
				warning.setMessageText(getString(R.string.payment_warning, app.getAppName()));
				// Both buttons only close the warning, and neither launches the app.
				warning.setPositiveButton(getString(R.string.ok), null);
				warning.setNegativeButton(getString(R.string.cancel), null);
				warning.show();
				return;
			}
		}
		AppUtils.launchApp(this, app.getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_payment_security));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return paidApps.size();
			}

			@Override
			public Object getItem(int position) {
				return paidApps.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows reuse the game tile layout, and a new view is inflated on every call.
				View view = LayoutInflater.from(PaymentInActivity.this).inflate(R.layout.item_game, parent, false);
				ImageView icon = (ImageView) view.findViewById(R.id.game_icon);
				try {
					// An icon that fails to decode falls back to the default image.
					icon.setImageDrawable(BitmapUtils.byteArrayToDrawable(paidApps.get(position).getIconBytes()));
				} catch (Exception e) {
					icon.setImageResource(R.drawable.ic_default);
				}
				((TextView) view.findViewById(R.id.game_name)).setText(paidApps.get(position).getAppName());
				return view;
			}
		};
		ListView list = (ListView) findViewById(R.id.payment_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(paidApps.get(position));
			}
		});
		findViewById(R.id.payment_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePaymentApps();
			}
		});
		// Runs after the adapter is assigned, since reload calls notifyDataSetChanged on it.
		reload();
	}
}
