/*
 * Finds junk for the user to clear. A background thread gathers the app's own cache folder and
 * each installed package's cache folder under Android/data on external storage. It then lets
 * FileScanner report temporary files through the DfsProxy callbacks. Each item found goes into
 * junk, with its size at the same index in sizes, which total() sums for the header and for the
 * freed figure. ScanFileDone gives the list its adapter on the main thread and only then enables
 * the Clean button. clean() deletes through FileDeleter and opens CleanResultActivity with the
 * freed bytes.
 */
package com.talmelor.antivirus.clean.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.activity.CleanResultActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.SizeFormatter;
import com.talmelor.antivirus.deepclean.lib.FileDeleter;
import com.talmelor.antivirus.duplicatefiles.DfsProxy;
import com.talmelor.antivirus.duplicatefiles.FileScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Junk clean: the temporary and log files on storage and the cache folders the app can reach.
 * Clean deletes them all and shows the result.
 */
public class CleanScanActivity extends BaseActivity implements DfsProxy {

	/**
	 * Paired with sizes: index i of each list describes the same item, so addJunk always appends
	 * to both together.
	 */
	private final List<File> junk = new ArrayList<File>();
	private final List<Long> sizes = new ArrayList<Long>();
	/**
	 * Folders already counted as a whole; ScanTempCallBack uses them to drop files that lie inside
	 * one.
	 */
	private final List<File> caches = new ArrayList<File>();
	private BaseAdapter adapter;
	private TextView totalText;

	/**
	 * An item whose reported size is zero or less is never listed, so an empty cache folder adds
	 * no row.
	 */
	private void addJunk(File file) {
		long size = AppUtils.getFileSize(file.getPath());
		if (size > 0) {
			junk.add(file);
			sizes.add(size);
		}
	}

	/**
	 * Runs off the main thread; the list gets its adapter once the scan is done. Collects the
	 * cache folders first, so that files inside them are not counted twice.
	 */
	private void scan() {
		caches.add(getCacheDir());
		File android = new File(Environment.getExternalStorageDirectory(), "Android/data");
		// Builds Android/data/<package>/cache for every installed package; a folder is listed only
		// if addJunk gets a positive size for it.
		for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
			caches.add(new File(android, info.packageName + "/cache"));
		}
		for (File cache : caches) {
			addJunk(cache);
		}
		// FileScanner calls back into this activity for each file it classifies and finally calls
		// ScanFileDone; only the temporary-file and done callbacks do anything here.
		FileScanner scanner = new FileScanner(this, this);
		scanner.prepare();
		scanner.startScan(10);
	}

	private long total() {
		long total = 0;
		for (long size : sizes) {
			total += size;
		}
		return total;
	}

	private void clean() {
		// Computed before anything is deleted, from the sizes recorded at scan time.
		long freed = total();
		for (File file : junk) {
			// A folder is emptied but kept: each child goes through FileDeleter. A plain file, for
			// which listFiles gives null, is deleted itself.
			File[] children = file.listFiles();
			if (children == null) {
				FileDeleter.DelFile(this, file);
			} else {
				for (File child : children) {
					FileDeleter.DelFile(this, child);
				}
			}
		}
		Intent intent = new Intent(this, CleanResultActivity.class);
		intent.putExtra(AppConstants.INTENT_FREED_STORAGE, freed);
		intent.putExtra(AppConstants.RESULT_CLEAN, AppConstants.RESULT_JUNK_CLEAN);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_scan);
		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_junk_clean));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		totalText = (TextView) findViewById(R.id.clean_total);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return junk.size();
			}

			@Override
			public Object getItem(int position) {
				return junk.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list offers one; only the two texts change per
				// position.
				if (convertView == null) {
					convertView = LayoutInflater.from(CleanScanActivity.this).inflate(R.layout.item_clean, parent, false);
				}
				((TextView) convertView.findViewById(R.id.clean_item_name)).setText(junk.get(position).getPath());
				((TextView) convertView.findViewById(R.id.clean_item_size)).setText(SizeFormatter.makeSizeToString(sizes.get(position)));
				return convertView;
			}
		};
		findViewById(R.id.clean_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clean();
			}
		});
		// Stays off until ScanFileDone has set the adapter, so clean() only runs after a finished
		// scan.
		findViewById(R.id.clean_button).setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				scan();
			}
		}).start();
	}

	@Override
	public void ScanTempCallBack(File file) {
		for (File cache : caches) {
			// The trailing slash stops a sibling folder from matching: with cache /x/cache,
			// /x/cache/a.tmp is skipped but /x/cache2/a.tmp is kept.
			if (file.getPath().startsWith(cache.getPath() + "/")) {
				return;
			}
		}
		addJunk(file);
	}

	@Override
	public void ScanFileDone() {
		// The callback arrives on the scanning thread, and views may only be touched on the main
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				totalText.setText(getString(R.string.clean_total, SizeFormatter.makeSizeToString(total())));
				((ListView) findViewById(R.id.clean_list)).setAdapter(adapter);
				findViewById(R.id.clean_button).setEnabled(true);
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
	public void ScanThumbCallBack(File file) {
	}

	@Override
	public void ScanApkCallBack(File file) {
	}
}
