/*
 * Runs a full device scan on two background threads and animates its progress on the UI thread
 * until both threads finish, then lists what was found so the user can resolve it. fileScanTask
 * has the file scanner collect app infos and suspicious file paths. It flags apps the AI scanner
 * marks "black" and files whose first line starts with the EICAR test string, then takes the
 * protection warnings. appScanTask scans installed apps and reads the non-ignored "black" records
 * from the database. Scanners report each scanned path through ScanFileDone, which feeds
 * pathUpdater, while progressUpdater counts to 100 and, once appScanDone and fileScanDone are both
 * set, calls showResults and then stopScan.
 */
package com.talmelor.antivirus.fullscan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AIScanner;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;
import com.talmelor.antivirus.browser.MonitorService;
import com.talmelor.antivirus.deepclean.lib.FloatingGroupExpandableListView;
import com.talmelor.antivirus.deepclean.lib.GroupAdapterWrapper;
import com.talmelor.antivirus.fullscan.model.FullScanItem;
import com.talmelor.antivirus.fullscan.adapter.FullScanAdapter;
import com.talmelor.antivirus.fullscan.scan.FileScanner;
import com.talmelor.antivirus.scan.activity.IgnorelistActivity;
import com.talmelor.antivirus.scan.activity.ScanVirusProxy;
import com.talmelor.antivirus.scan.core.AppScanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FullScanActivity extends BaseActivity implements FullScanProxy, ScanVirusProxy {
	private ImageView overlayImage;
	private RelativeLayout containLayout;
	private FloatingGroupExpandableListView resultListView;
	private Button resolveButton;

	private TextView  progressText, fileCountText, filePathText;
	/**
	 * Paths reported through ScanFileDone, in arrival order; pathUpdater reads them by pathIndex.
	 */
	private List<String> scannedPaths;
	/**
	 * Count of ScanFileDone calls; pathUpdater holds pathIndex once it reaches this count.
	 */
	private AtomicInteger totalFiles;

	/**
	 * Items to resolve, added by both scan threads: type 1 from appScanTask, types 2 and 3 from
	 * fileScanTask.
	 */
	private List<FullScanItem> threats;
	/**
	 * Protection warnings from the file scanner, assigned just before fileScanDone is set and read
	 * by showResults only after that.
	 */
	private List<FullScanItem> fileItems;
	private FullScanAdapter resultAdapter = null;

	private AIScanner virusScanner;
	private AppScanner appScanner;
	private FileScanner fullScanner;

	/**
	 * pathStep starts at 1, which progressUpdater treats as not yet recomputed; progressDelay is
	 * the wait in milliseconds between progress steps.
	 */
	private int 	  pathIndex, progress, progressDelay, pathStep = 1;
	private Handler   uiHandler, progressHandler;
	/**
	 * Set by stopScan; the file loop and both UI runnables check it, and the runnables stop
	 * reposting once it is true.
	 */
	private boolean	  stopped = false;
	/**
	 * Written by the scan threads and polled by progressUpdater; progress cannot pass 99 until
	 * both are true.
	 */
	private boolean   appScanDone = false;
	private boolean   fileScanDone = false;

	/**
	 * Background task scanning app packages and files for threats
	 */
	Runnable fileScanTask = new Runnable() {
		public void run() {
			// The scan runs before the app infos are loaded, and both results below are read only
			// after these calls return.
			fullScanner.startScan();
			fullScanner.loadAppInfos();
			List<ScanItem> infos = fullScanner.getAppInfos();
			List<String> suspiciousFiles = fullScanner.getSuspiciousFiles();
			virusScanner.scan(infos, 5.0f, 95.0f);

			for (ScanItem info : infos) {
				if (info.cloudResult.equals("black")) {
					// Application is malicious
					threats.add(new FullScanItem(info, 2));
				}
			}

			for (String path : suspiciousFiles) {
				// Checked for each file so stopScan ends the loop early; returning here also skips
				// setting fileScanDone.
				if (stopped)
					return;

				File file = new File(path);
				try (InputStream is = new FileInputStream(file)) {
					InputStreamReader reader = new InputStreamReader(is);
					BufferedReader b = new BufferedReader(reader);
					// Only the first line is read, so the test string must start the file.
					String line = b.readLine();
					// The well-known EICAR test string is built from two halves; a match is listed
					// as a type 3 item under a fixed test name.
					String eicar = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$";
					eicar += "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
					if (line != null && line.startsWith(eicar)) {
						threats.add(new FullScanItem(file.getName(), "EICAR.TEST.NOT-A-VIRUS", path, getResources().getDrawable(R.drawable.virusfile), 3));
					}
				} 
				catch (FileNotFoundException e) {
					e.printStackTrace();
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			fileItems = fullScanner.getProtectionWarnings();
			// Set last, after fileItems is assigned, because progressUpdater may call showResults
			// as soon as it sees this flag.
			fileScanDone = true;
		}
	};

	/**
	 * Background thread for scanning user installed apps
	 */
	Runnable appScanTask = new Runnable() {
		public void run() {
			// Scan installed apps
			appScanner.scan();

			// Drop the records whose APK is gone before reading those the app scan just wrote.
			DatabaseManager.getInstance().recordDao.removeInvalid(); 
			List<ScanItem> infos = DatabaseManager.getInstance().recordDao.query("black");

			for (ScanItem info : infos) {
				// Skip apps on the ignore list
				if (!DatabaseManager.getInstance().recordDao.isIgnored(info.packageName)) {
					// App is malicious
					threats.add(new FullScanItem(info, 1));
				}
			}
			// Set only after every record has been added to threats, for the same reason as
			// fileScanDone.
			appScanDone = true;
		}
	};

	/**
	 * Shows the scanned file paths on the UI thread
	 */
	private Runnable pathUpdater = new Runnable() {
		public void run() {
			// On stop, show the final total and clear the paths; not reposting ends this loop.
			if (stopped) {
				fileCountText.setText(String.format(getResources().getString(R.string.full_sacn_files), totalFiles.get()));
				scannedPaths.clear();
			}

			else {
				if (! scannedPaths.isEmpty()) {
					int size = scannedPaths.size();

					// A large pathStep can jump past the end, so the index is clamped to the last
					// path and the check reruns at once.
					if (pathIndex >= size) {
						pathIndex = size - 1;
						uiHandler.postDelayed(pathUpdater, 0);
						return;
					}

					filePathText.setText(scannedPaths.get(pathIndex));
					// The count shown is the index reached, not totalFiles, so it climbs along
					// with the animation.
					fileCountText.setText(String.format(getResources().getString(R.string.full_sacn_files), pathIndex));

					// Caught up with the scan: keep the index and poll every 100 ms for new paths.
					if (pathIndex >= totalFiles.get()) {
						uiHandler.postDelayed(pathUpdater, 100);
						return;
					}

					// pathStep is 0 when fewer than 180 paths were left at the end; it then steps by 1.
					pathIndex += Math.max(pathStep, 1);
				}

				// Also reached while no path has arrived yet, so the loop polls every 50 ms until
				// stopped.
				uiHandler.postDelayed(pathUpdater, 50);
			}
		}
	};

	/**
	 * Shows the animated scan progress on the UI thread
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (! stopped) {
				// Results appear only at 100 with both scans done; stopScan follows, so
				// pathUpdater writes the final total and ends.
				if (appScanDone && fileScanDone && progress == 100) {
					scannedPaths.clear();
					showResults();
					stopScan();
				}

				else {
					// Runs once both scans are done, while pathStep is still 1. The delay makes
					// the remaining steps take about 10 s, and pathStep lets 180 ticks of 50 ms
					// cover the remaining paths. E.g. at progress 60 the delay is 250 ms, and with
					// 900 paths left pathStep becomes 5. progress is below 100 here because 100 is
					// handled above.
					if (appScanDone && fileScanDone && pathStep ==1) {
						progressDelay = 10000/(100-progress);
						pathStep = (totalFiles.get() - pathIndex)/180;
					}
					// While a scan is running the steps slow down: 2 s past 40, 3 s past 70, 5 s
					// past 90; a later check overrides an earlier one.
					if (!appScanDone || !fileScanDone) {
						if (progress > 40) progressDelay = 2000;
					}
					if (!appScanDone || !fileScanDone) {
						if (progress > 70) progressDelay = 3000;
					}
					if (!appScanDone || !fileScanDone) {
						if (progress > 90) progressDelay = 5000;
					}

					// progress stops at 99 until both scans are done; at 99 the check reruns with
					// no delay instead of stepping.
					if (appScanDone && fileScanDone || progress != 99) {
						progress = progress + 1;
						progressText.setText(String.valueOf(progress));
						progressHandler.postDelayed(progressUpdater, progressDelay);
					}

					else {
						uiHandler.postDelayed(progressUpdater, 0);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_scan);

		TextView titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText(getResources().getString(R.string.menu_full_sacn));

		LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressText = (TextView) findViewById(R.id.full_scan_progress);
		fileCountText = (TextView) findViewById(R.id.full_scan_file_count);
		filePathText = (TextView) findViewById(R.id.full_scan_file_path);
		overlayImage = (ImageView) findViewById(R.id.fs_white);
		containLayout = (RelativeLayout) findViewById(R.id.full_scan_contain);
		resolveButton = (Button) findViewById(R.id.button_full_scan);
		ImageView circle1 = (ImageView) findViewById(R.id.fs_imageView);
		ImageView circle2 = (ImageView) findViewById(R.id.imageView2);

		// The scan threads add to both lists while the UI thread reads them.
		scannedPaths = Collections.synchronizedList(new ArrayList<String>());
		totalFiles = new AtomicInteger(0);
		// Both handlers are created on the UI thread, so both run their runnables there.
		uiHandler = new Handler();
		progressHandler = new Handler();
		pathIndex = 0;
		progress = 0;
		progressDelay = 1000;
		stopped = false;
		appScanDone = false;
		fileScanDone = false;
		threats = Collections.synchronizedList(new ArrayList<FullScanItem>());
		virusScanner = new AIScanner(FullScanActivity.this, null, this);
		appScanner = new AppScanner(FullScanActivity.this, getPackageManager(), this);
		fullScanner = new FileScanner(FullScanActivity.this, getPackageManager(), this);

		(new Thread(fileScanTask)).start();
		(new Thread(appScanTask)).start();
		// Starts the two UI loops; each reposts itself until stopped.
		uiHandler.post(pathUpdater);
		progressHandler.post(progressUpdater);

		circle1.startAnimation(AnimationUtils.loadAnimation(FullScanActivity.this, R.anim.row_fs));
		circle2.startAnimation(AnimationUtils.loadAnimation(FullScanActivity.this, R.anim.row_fs_reverse));

		overlayImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FullScanActivity.this, IgnorelistActivity.class);
				startActivity(i);
			}
		});

		resolveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hidden while resolving; deleteSelected shows it again if items remain.
				resolveButton.setVisibility(View.GONE);
				deleteSelected(resultAdapter.getSelectedItems());
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Sets stopped and stops the scanners so the UI loops stop reposting.
		stopScan();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		stopScan();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refresh the malware list shown by the adapter
		if (resultAdapter!=null){
			DatabaseManager.getInstance().recordDao.removeInvalid(); 
			List<ScanItem> infos = DatabaseManager.getInstance().recordDao.query("black");
			resultAdapter.addDangerItems(infos);
		} 
	}

	@Override
	public void groupExpand() {
		// Collapsing every group before expanding them all leaves each group expanded whatever its
		// earlier state.
		for (int i=0; i<resultAdapter.getGroupCount();i++){
			resultListView.collapseGroup(i);
		}
		for (int i = 0; i < resultAdapter.getGroupCount(); i++) {
			resultListView.expandGroup(i);
		}

	}

	@Override
	public void checkContain(boolean contain) {
		// true takes the same color showResults uses when threats exist; false takes the other
		// one.
		if (contain)
		{
			containLayout.setBackgroundColor(Color.parseColor("#FFe13f3f"));
		}
		else
		{
			containLayout.setBackgroundColor(Color.parseColor("#FFfb8d1f"));
		}

	}

	@Override
	public void checkButton(int state) {
		// State 2 gives the resolve-all label, 0 the plain resolve label, and any other value the
		// resolve-selected label.
		if (state==2) {
			resolveButton.setText(getString(R.string.full_scan_realtime_resolve_all));
		}
		else if (state==0){
			resolveButton.setText(getString(R.string.full_scan_realtime_resolve));
		} else {
			resolveButton.setText(getString(R.string.full_scan_realtime_resolve_select));
		}
	}

	/**
	 * Stop file and app scanning background threads
	 */
	private void stopScan() {
		// Called on completion and again from onDestroy or back, so it can run more than once.
		appScanner.stop();
		fullScanner.stop();
		virusScanner.cancel();
		stopped = true;
	}

	/**
	 * Show scan results as list of malicious files and software
	 */
	private void showResults() {
		// fileItems is read only here, after fileScanDone; with no threats and no warnings the
		// safe screen replaces this activity.
		if (threats.size() + fileItems.size() > 0) {
			RelativeLayout scanningLayout = (RelativeLayout) findViewById(R.id.fa_scan);
			scanningLayout.setVisibility(View.INVISIBLE);
			FrameLayout resultsLayout = (FrameLayout) findViewById(R.id.frame_fs);
			resultsLayout.startAnimation(AnimationUtils.loadAnimation(FullScanActivity.this, R.anim.anim_downtotop));
			resultsLayout.setVisibility(View.VISIBLE);
			overlayImage.setVisibility(View.VISIBLE);
			if (threats.size() > 0) {
				containLayout.setBackgroundColor(Color.parseColor("#FFe13f3f"));
			} else {
				containLayout.setBackgroundColor(Color.parseColor("#FFfb8d1f"));
			}
			resultListView = (FloatingGroupExpandableListView) findViewById(R.id.listview_full_scan);
			resultListView.setGroupIndicator(null);
			resultAdapter = new FullScanAdapter(FullScanActivity.this,threats, fileItems, this);
			GroupAdapterWrapper wrapperAdapter = new GroupAdapterWrapper(resultAdapter);
			resultListView.setAdapter(wrapperAdapter);
			// Every group starts expanded.
			for(int i=0; i<resultAdapter.getGroupCount(); i++) {
				resultListView.expandGroup(i);
			}
		}

		else {
			Intent intent = new Intent(this, FullScanSafeActivity.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void ScanStart() {

	}
	@Override
	public void ScanFileDone(String path) {
		// Called for each scanned file, possibly from a scan thread; the synchronized list and the
		// atomic counter let pathUpdater read them meanwhile.
		scannedPaths.add(path);
		totalFiles.addAndGet(1);

	}
	@Override
	public void ScanAppDone() {

	}
	@Override
	public void LocalScanNum(int num) {

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 is the uninstall dialog from deleteSelected. An item whose path still exists
		// was not removed, so it is dropped from deleteList before the adapter deletes the rest;
		// the loop walks a copy because it removes from deleteList.
		if (requestCode==1)
		{	
			List<FullScanItem> ls = new ArrayList<FullScanItem>();
			ls.addAll(resultAdapter.deleteList);

			for (final FullScanItem item : ls)
			{
				File traceFile = new File(item.path);
				if (traceFile.exists()) {
					resultAdapter.deleteList.remove(item);
				}
			}
			resultAdapter.deleteSelected();
		}
	}

	/**
	 * Uninstall, delete or fix the selected items
	 * @param list selected items
	 */
	private void deleteSelected(List<FullScanItem> list) {
		List<FullScanItem> ls = new ArrayList<FullScanItem>();
		ls.addAll(list);
		int count = ls.size();

		// With nothing selected only a toast appears; the loop then does nothing, and the code
		// below either shows the button again or opens the safe screen.
		if (count == 0) {
			Toast.makeText(this, getResources().getString(R.string.dclean_toast_no_selected), Toast.LENGTH_SHORT).show();
		}
		for (final FullScanItem item : ls) {
			switch (item.type) {
			// Type 1 is an installed app: each selected one opens a system uninstall dialog under
			// request 1, which onActivityResult checks.
			case 1:
				Uri packageURI = Uri.parse("package:" + item.packageName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
				uninstallIntent.setData(packageURI);
				resultAdapter.notifyDelete(item);
				startActivityForResult(uninstallIntent, 1);
				break;

			// Types 2 and 3 delete the file at the item's path.
			case 2:
				FileScanner.deleteFile(this, item.path);
				resultAdapter.notifyRecord(item);
				break;

			case 3:
				FileScanner.deleteFile(this, item.path);
				resultAdapter.notifyRecord(item);
				break;

			// Type 4 turns on the preference named by path; SAFE_BROWSING also starts
			// MonitorService.
			case 4:
				AppUtils.setPreferences(this, item.path, true);
				if (item.path.equals("SAFE_BROWSING")) {
					Intent intent = new Intent(this, MonitorService.class);
					startService(intent);
				}
				resultAdapter.notifyRecord(item);
				break;

			default:
				break;
			}		
		}

		// Nothing left in the adapter: show the safe screen and close this one.
		if (0 == resultAdapter.getTotalCount()) {
			Intent intent = new Intent(this, FullScanSafeActivity.class);
			startActivity(intent);
			finish();
		}

		else {
			resolveButton.setVisibility(View.VISIBLE);
		}
	}
}
