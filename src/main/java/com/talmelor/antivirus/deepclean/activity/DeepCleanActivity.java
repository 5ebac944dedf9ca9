/*
 * Lists the thumbnails and APK files that FileScanner finds on a background thread, in two
 * expandable groups, for the user to delete by choice. The scan callbacks only fill thumbnails and
 * apkFiles. ScanFileDone then, on the main thread, marks every file found as checked, wraps the
 * adapter in a GroupAdapterWrapper and expands both groups. Tapping a row toggles its file in
 * checked and redraws the list. delete() removes every checked file with FileDeleter, sums their
 * lengths and opens CleanResultActivity with the freed bytes.
 */
package com.talmelor.antivirus.deepclean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.activity.CleanResultActivity;
import com.talmelor.antivirus.aisecurity.util.SizeFormatter;
import com.talmelor.antivirus.deepclean.lib.FileDeleter;
import com.talmelor.antivirus.deepclean.lib.FloatingGroupExpandableListView;
import com.talmelor.antivirus.deepclean.lib.GroupAdapterWrapper;
import com.talmelor.antivirus.duplicatefiles.DfsProxy;
import com.talmelor.antivirus.duplicatefiles.FileScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Deep clean: the thumbnails and the APK files on storage, all checked at first, for the user to
 * clear by choice. Delete removes the checked ones and shows the result.
 */
public class DeepCleanActivity extends BaseActivity implements DfsProxy {

	private final List<File> thumbnails = new ArrayList<File>();
	private final List<File> apkFiles = new ArrayList<File>();
	/**
	 * The files marked for deletion; delete() removes every File in this set, whichever group
	 * shows it.
	 */
	private final Set<File> checked = new HashSet<File>();
	private FloatingGroupExpandableListView listView;

	/**
	 * Group 0 is thumbnails and every other position maps to apkFiles, which is why getGroupCount
	 * is fixed at 2.
	 */
	private final BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {
		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getGroup(groupPosition).size();
		}

		@Override
		public List<File> getGroup(int groupPosition) {
			return groupPosition == 0 ? thumbnails : apkFiles;
		}

		@Override
		public File getChild(int groupPosition, int childPosition) {
			return getGroup(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids repeat across the two groups, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so convertView is never reused. The title ends
			// with the group's child count in parentheses, for example (3) for three files.
			View view = LayoutInflater.from(DeepCleanActivity.this).inflate(R.layout.fullscan_list_group_item, parent, false);
			((TextView) view.findViewById(R.id.fs_group_title)).setText(getString(
					groupPosition == 0 ? R.string.dclean_thumbnails : R.string.dclean_apk_files) + " (" + getChildrenCount(groupPosition) + ")");
			((ImageView) view.findViewById(R.id.fs_group_icon)).setImageResource(isExpanded ? R.drawable.full_scan_up : R.drawable.full_scan_down);
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(DeepCleanActivity.this).inflate(R.layout.fullscan_list_child_item, parent, false);
			// The row shows the file's name, its parent folder and its size, which is read from
			// the file at draw time rather than stored by the scan.
			final File file = getChild(groupPosition, childPosition);
			((ImageView) view.findViewById(R.id.fs_child_icon)).setImageResource(groupPosition == 0 ? R.drawable.file_type_image : R.drawable.file_type_app);
			((TextView) view.findViewById(R.id.fs_child_title)).setText(file.getName());
			((TextView) view.findViewById(R.id.fs_child_desc)).setText(file.getParent());
			((TextView) view.findViewById(R.id.fs_child_size)).setText(SizeFormatter.makeSizeToString(file.length()));
			ImageView select = (ImageView) view.findViewById(R.id.fs_child_select);
			select.setBackgroundResource(checked.contains(file) ? R.drawable.item_selected : R.drawable.item_select);
			((View) select.getParent()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap target is the whole parent of the check image. remove returns false
					// when the file was not checked, so one tap adds it and the next removes it.
					if (!checked.remove(file)) {
						checked.add(file);
					}
					// The GroupAdapterWrapper hands its observers to this adapter, so this call
					// reaches the list view and the check images redraw.
					notifyDataSetChanged();
				}
			});
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Taps are handled by the click listener set in getChildView, not by child selection.
			return false;
		}
	};

	private void delete() {
		long freed = 0;
		// Each length is read before the file is deleted, since a deleted file reports 0. Before
		// ScanFileDone runs, checked is empty, so a tap then deletes nothing and reports 0.
		for (File file : checked) {
			freed += file.length();
			FileDeleter.DelFile(this, file);
		}
		Intent intent = new Intent(this, CleanResultActivity.class);
		intent.putExtra(AppConstants.INTENT_FREED_STORAGE, freed);
		intent.putExtra(AppConstants.RESULT_CLEAN, AppConstants.RESULT_DEEP_CLEAN);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deep_clean);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.menu_deep_clean));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (FloatingGroupExpandableListView) findViewById(R.id.deep_clean_list);
		// Removes the platform expand arrow; getGroupView draws its own up or down icon instead.
		listView.setGroupIndicator(null);
		findViewById(R.id.deep_clean_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Hits come back through ScanThumbCallBack and ScanApkCallBack, and the end of the
				// scan through ScanFileDone.
				FileScanner scanner = new FileScanner(DeepCleanActivity.this, DeepCleanActivity.this);
				scanner.prepare();
				scanner.startScan(10);
			}
		}).start();
	}

	@Override
	public void ScanThumbCallBack(File file) {
		thumbnails.add(file);
	}

	@Override
	public void ScanApkCallBack(File file) {
		apkFiles.add(file);
	}

	/**
	 * The scan runs off the main thread; the list gets its adapter once it is done.
	 */
	@Override
	public void ScanFileDone() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Everything found starts checked, so pressing Delete without changes clears all
				// of it.
				checked.addAll(thumbnails);
				checked.addAll(apkFiles);
				// The adapter is set before the groups are expanded, since expandGroup works on
				// the adapter's groups.
				listView.setAdapter(new GroupAdapterWrapper(adapter));
				listView.expandGroup(0);
				listView.expandGroup(1);
			}
		});
	}

	@Override
	public void ScanVideoCallBack(File file) {
	}

	@Override
	public void ScanOtherCallBack(File file) {
	}

	@Override
	public void ScanImageCallBack(File file) {
	}

	@Override
	public void ScanDocumentCallBack(File file) {
	}

	@Override
	public void ScanAudioCallBack(File file) {
	}

	@Override
	public void ScanTempCallBack(File file) {
	}
}
