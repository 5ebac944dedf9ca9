/*
 * Shows a list of languages and stores the user's choice as an integer index in preferences under
 * "LANGUAGE_SELECTED". onCreate wires the back button and calls setupList. setupList builds one
 * LanguageItem per entry in languageNames, marks the stored index as selected and hands the list
 * to LanguageAdapter. A tap updates the flags in that shared list, refreshes the adapter, saves
 * the new index, and then calls LanguageHelper to switch the language and restart into
 * MainActivity. The saved value is a position in languageNames, so reordering or inserting entries
 * changes what an already saved index points to.
 */
package com.talmelor.antivirus.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.main.activity.MainActivity;
import com.talmelor.antivirus.setting.adapter.LanguageAdapter;
import com.talmelor.antivirus.setting.model.LanguageItem;
import com.talmelor.antivirus.setting.util.LanguageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageActivity extends BaseActivity {
	private ListView languageList = null;
	private LanguageAdapter adapter = null;
	private List<LanguageItem> items = null;
	/**
	 * Order matters here: each entry's position is the index saved as the selection, and entry 0
	 * is shown with a localized resource string instead of this literal.
	 */
	private ArrayList<String> languageNames = new ArrayList<String>(Arrays.asList(
			"Auto-detection",
			"English",
			"\u0627\u0644\u0639\u0631\u0628\u064A\u0629",
			"Deutsch",
			"\u03b5\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac",
			"Espa\u00f1ol(Espa\u00f1a)",
			"Fran\u00e7ais",
			"Bahasa Indonesia",
			"Italiano",
			"\u65e5\u672c\u8a9e",
			"\ud55c\uad6d\uc758",
			"Polski",
			"Portugu\u00eas(Brasil)",
			"\u0440\u0443\u0441\u0441\u043a\u0438\u0439",
			"\u0e44\u0e17\u0e22",
			"T\u00fcrk\u00e7e",
			"\u0443\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430",
			"Ti\u1EBFng Vi\u1EC7t",
			"\u4e2d\u6587(\u7B80\u4F53)",
			"\u4E2D\u6587(\u7E41\u4F53)"
			));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		((TextView) findViewById(R.id.text_title)).setText(getResources()
				.getString(R.string.title_language));
		((LinearLayout) findViewById(R.id.button_back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		languageList = (ListView) findViewById(R.id.lv_language);
		setupList();
	}

	private void setupList() {
		items = new ArrayList<LanguageItem>();
		// Defaults to 0, the first entry, when nothing has been saved yet; a stored index outside
		// the list's range leaves every item unselected.
		int index = AppUtils.getPreferences(this,
				"LANGUAGE_SELECTED", 0);
		for (int i = 0; i < languageNames.size(); i++) {
			String itemText = languageNames.get(i);
			// Only the first label is swapped for a resource string, so it follows the current UI
			// language while the other entries show their literal text.
			if (i == 0) {
				itemText = getResources()
						.getString(R.string.language_detection);
			}
			if (i == index) {
				// items is filled in ascending order, so add(i, ...) appends; exactly one item is
				// selected when the stored index is in range.
				items.add(i, new LanguageItem(itemText, true));
			} else {
				items.add(i, new LanguageItem(itemText, false));
			}
		}
		adapter = new LanguageAdapter(this, items);
		languageList.setAdapter(adapter);
		languageList.setOnItemClickListener(new LanguageItemClickListener());
	}

	private class LanguageItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Loops over languageNames.size() but indexes items, which relies on setupList having
			// built one item per name.
			for (int i = 0; i < languageNames.size(); i++) {
				if(i == position){
					items.get(i).selected = true;
				}else{
					items.get(i).selected = false;
				}
			}
			// The adapter holds this same list, so flipping the flags and notifying is enough to
			// move the selection mark.
			adapter.notifyDataSetChanged();
			// The index is saved before the language-switch and restart calls that follow.
			AppUtils.setPreferences(LanguageActivity.this,
					"LANGUAGE_SELECTED", position);
			// 语言切换
			LanguageHelper.isSwitchLanguage(LanguageActivity.this);
			// 重启应用
			LanguageHelper.restartApp(LanguageActivity.this,MainActivity.class);
		}

	}

}
