/*
 * Call blocking settings screen holding the switch, the blocked-number list and the blocked-call
 * count. Numbers are kept in one preference string with one number per line. The list is loaded
 * once in onCreate and edited in place, and save writes it all back and refreshes the adapter
 * after every change. CallBlockReceiver reads the same string through getBlockedNumbers.
 */
package com.talmelor.antivirus.callblocking.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Call blocking: the switch, the blocked numbers, kept in the app's preferences one per line, and
 * how many calls were blocked.
 */
public class CallListActivity extends BaseActivity {

	private static final String BLOCK_LIST = "CALL_BLOCK_LIST";

	private List<String> numbers;
	private BaseAdapter adapter;
	private ImageView switchIcon;

	public static List<String> getBlockedNumbers(Context context) {
		String stored = AppUtils.getPreferences(context, BLOCK_LIST, "");
		// An empty string is checked first because splitting it would give one empty entry, while
		// "123\n456" gives [123, 456]. The result is a new ArrayList, so callers may change it.
		return stored.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(stored.split("\n")));
	}

	private void save() {
		// Joining with "\n" is the inverse of the split in getBlockedNumbers, so each entry
		// round-trips as long as it contains no line break.
		AppUtils.setPreferences(this, BLOCK_LIST, TextUtils.join("\n", numbers));
		adapter.notifyDataSetChanged();
	}

	private void showState() {
		// Both the switch and the count are read fresh, so the count includes calls blocked while
		// the screen was closed.
		switchIcon.setImageResource(AppUtils.getPreferences(this, "IS_CALL_BLOCKING", false)
				? R.drawable.settings_btn_on : R.drawable.settings_btn_off);
		((TextView) findViewById(R.id.call_count)).setText(
				getString(R.string.call_blocked_count, AppUtils.getPreferences(this, "CALL_BLOCKING_COUNT", 0)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_list);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_call_blocking));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		switchIcon = (ImageView) findViewById(R.id.call_switch_btn);
		findViewById(R.id.call_switch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored flag is flipped, default off, and the receiver reads it on the next
				// ringing call.
				AppUtils.setPreferences(CallListActivity.this, "IS_CALL_BLOCKING",
						!AppUtils.getPreferences(CallListActivity.this, "IS_CALL_BLOCKING", false));
				showState();
			}
		});
		numbers = getBlockedNumbers(this);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return numbers.size();
			}

			@Override
			public Object getItem(int position) {
				return numbers.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A new row is inflated for every position, so each remove button is bound to its
				// own position.
				View view = LayoutInflater.from(CallListActivity.this).inflate(R.layout.item_white_list, parent, false);
				((TextView) view.findViewById(R.id.while_url)).setText(numbers.get(position));
				view.findViewById(R.id.white_remove).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing by position shifts the later entries up, and save refreshes the
						// list so the rows match again.
						numbers.remove(position);
						save();
					}
				});
				return view;
			}
		};
		((ListView) findViewById(R.id.call_list)).setAdapter(adapter);
		final EditText input = (EditText) findViewById(R.id.call_number);
		findViewById(R.id.call_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces at either end are trimmed, blank input is refused with a toast, and a
				// number already in the list is still added again.
				String number = input.getText().toString().trim();
				if (number.length() == 0) {
					Toast.makeText(CallListActivity.this, R.string.call_number_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				numbers.add(number);
				input.setText("");
				save();
			}
		});
		showState();
	}
}
