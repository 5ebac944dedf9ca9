/*
 * Screen that walks device storage on a background thread, runs a duplicate check over the
 * collected files and shows the results in six tabbed views. onCreate builds the spinner, pager
 * and tabs, then starts the scan. FileScanner reports each classified file back through this
 * activity's DfsProxy methods on the scan thread. ScanFileDone then runs showResults on that same
 * thread and posts a message to UiHandler, which hides the spinner and shows the results.
 * Selecting a tab queries the database again for that tab's type.
 */
package com.talmelor.antivirus.duplicatefiles;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.duplicatefiles.view.DfsAllView;
import com.talmelor.antivirus.duplicatefiles.view.DfsApkView;
import com.talmelor.antivirus.duplicatefiles.view.DfsAudioView;
import com.talmelor.antivirus.duplicatefiles.view.DfsDocView;
import com.talmelor.antivirus.duplicatefiles.view.DfsImageView;
import com.talmelor.antivirus.duplicatefiles.view.DfsVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Files are recorded with FileRecord's type codes, and each tab queries the database by one of them.
 */
public class DuplicateFileActivity extends BaseActivity implements DfsProxy {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_dfs_activity_duplicate_file);
		((TextView)findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_duplicate_files));
		((LinearLayout)findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DuplicateFileActivity.this.finish();
			}
		});
		
		loadingImage = (ImageView)findViewById(R.id.dfs_loading);
		// One full turn about the image centre every 1000 ms, repeated forever; the linear
		// interpolator keeps the speed even. UiHandler clears it when the done message arrives.
		rotateAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		loadingImage.setAnimation(rotateAnimation);
	
		viewContainer = (LinearLayout)findViewById(R.id.dfs_view_ll);
		tabLayout = (TabLayout)findViewById(R.id.dfs_tab_layout);
		viewPager = (ViewPager)findViewById(R.id.dfs_view_pager);
		inflater = LayoutInflater.from(this);
		// Inflated with a null parent, so each layout's root must be the matching Dfs view class
		// or the cast throws.
		allView = (DfsAllView)inflater.inflate(R.layout.tools_dfs_view_all, null);
		apkView = (DfsApkView)inflater.inflate(R.layout.tools_dfs_view_app, null);
		docView = (DfsDocView)inflater.inflate(R.layout.tools_dfs_view_doc, null);
		imageView = (DfsImageView)inflater.inflate(R.layout.tools_dfs_view_image, null);
		audioView = (DfsAudioView)inflater.inflate(R.layout.tools_dfs_view_audio, null);
		videoView = (DfsVideoView)inflater.inflate(R.layout.tools_dfs_view_video, null);
		// Views and titles must stay in the same order as the positions in onPageSelected: 0 all,
		// 1 apk, 2 doc, 3 image, 4 audio, 5 video.
		views.add(allView);
		views.add(apkView);
		views.add(docView);
		views.add(imageView);
		views.add(audioView);
		views.add(videoView);
		titles.add(getResources().getString(R.string.df_type_all));
		titles.add(getResources().getString(R.string.df_type_apk));
		titles.add(getResources().getString(R.string.df_type_doc));
		titles.add(getResources().getString(R.string.df_type_image));
		titles.add(getResources().getString(R.string.df_type_audio));
		titles.add(getResources().getString(R.string.df_type_video));
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(3)));
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(4)));
		tabLayout.addTab(tabLayout.newTab().setText(titles.get(5)));
		pagerAdapter = new ResultPagerAdapter(titles);
		pagerAdapter.setViews(views);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		tabLayout.setupWithViewPager(viewPager);
		
		// The activity is both the Context and the DfsProxy that receives every scan callback. The
		// scanner must exist before startScan, because ScanThread uses it.
		scanner = new FileScanner(this, this);
		// Built on the main thread during onCreate, so its messages are handled on the UI thread.
		uiHandler = new UiHandler();
		startScan();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		viewPager.removeOnPageChangeListener(pageChangeListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Requests an interrupt on the scan thread before the activity stops.
		stopScan();
		super.onStop();
	}
	
	@Override
	public void ScanVideoCallBack(File file) {
		// Each kept category appends one FileTypeRecord with its FileRecord type code. These calls
		// run on the scan thread.
		scannedFiles.add(new FileTypeRecord(file, FileRecord.TYPE_VIDEO));
	}

	/**
	 * Unclassified files are not recorded, so they never reach the duplicate check.
	 */
	@Override
	public void ScanOtherCallBack(File file) {
		// do nothing
	}

	@Override
	public void ScanImageCallBack(File file) {
		scannedFiles.add(new FileTypeRecord(file, FileRecord.TYPE_IMAGE));
	}

	@Override
	public void ScanFileDone() {
		// Runs on the thread that calls ScanFileDone, which is ScanThread here. If the duplicate
		// pass or any query throws, the exception is printed and the done message is not sent. The
		// spinner then keeps turning and scanning stays true.
		try {
			showResults();
			Message message = Message.obtain();
			message.what = doneMessageWhat;
			uiHandler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void ScanDocumentCallBack(File file) {
		scannedFiles.add(new FileTypeRecord(file, FileRecord.TYPE_DOC));
	}

	@Override
	public void ScanAudioCallBack(File file) {
		scannedFiles.add(new FileTypeRecord(file, FileRecord.TYPE_AUDIO));
	}

	@Override
	public void ScanThumbCallBack(File file) {
		// Do nothing
	}

	@Override
	public void ScanApkCallBack(File file) {
		scannedFiles.add(new FileTypeRecord(file, FileRecord.TYPE_APK));
	}

	/**
	 * Temp files have no tab of their own. No queryByFileType call below asks for them.
	 */
	@Override
	public void ScanTempCallBack(File file) {
		scannedFiles.add(new FileTypeRecord(file, FileRecord.TYPE_TEMP));
	}
	
	private void showResults() {
		// Clears the shared table before DuplicateScanner processes scannedFiles. The queries
		// below then read whatever that pass stored.
		DuplicateFileDatabase.getInstance().resetTable();
		new DuplicateScanner().scan(scannedFiles);

		// Each query returns a map from Integer key to a list of FileRecord, which goes straight
		// to the matching view's setData.
		HashMap<Integer, ArrayList<FileRecord>> allMap = DuplicateFileDatabase.getInstance().queryAllGrouped();
		// count() is the size of the whole table, so it is the same on every log line; only
		// map_size differs by type.
		LogUtil.e("all db_size=" + DuplicateFileDatabase.getInstance().count() + "|map_size=" + allMap.size());
		allView.setData(allMap);

		HashMap<Integer, ArrayList<FileRecord>> apkMap = DuplicateFileDatabase.getInstance().queryByFileType(FileRecord.TYPE_APK);
		LogUtil.e("apk db_size=" + DuplicateFileDatabase.getInstance().count() + "|map_size=" + apkMap.size());
		apkView.setData(apkMap);

		// The order here differs from the tab order, but that has no effect because each map goes
		// straight to its own view.
		HashMap<Integer, ArrayList<FileRecord>> imageMap = DuplicateFileDatabase.getInstance().queryByFileType(FileRecord.TYPE_IMAGE);
		LogUtil.e("image db_size=" + DuplicateFileDatabase.getInstance().count() + "|map_size=" + imageMap.size());
		imageView.setData(imageMap);

		HashMap<Integer, ArrayList<FileRecord>> audioMap = DuplicateFileDatabase.getInstance().queryByFileType(FileRecord.TYPE_AUDIO);
		LogUtil.e("audio db_size=" + DuplicateFileDatabase.getInstance().count() + "|map_size=" + audioMap.size());
		audioView.setData(audioMap);

		HashMap<Integer, ArrayList<FileRecord>> videoMap = DuplicateFileDatabase.getInstance().queryByFileType(FileRecord.TYPE_VIDEO);
		LogUtil.e("video db_size=" + DuplicateFileDatabase.getInstance().count() + "|map_size=" + videoMap.size());
		videoView.setData(videoMap);

		HashMap<Integer, ArrayList<FileRecord>> docMap = DuplicateFileDatabase.getInstance().queryByFileType(FileRecord.TYPE_DOC);
		LogUtil.e("doc db_size=" + DuplicateFileDatabase.getInstance().count() + "|map_size=" + docMap.size());
		docView.setData(docMap);
		
	}
	
	public void startScan() {
		// Stops a second thread from starting while one is running. The flag is cleared only when
		// UiHandler handles the done message.
		if(!this.scanning) {
			this.scanning = true;
			this.loadingImage.setVisibility(View.VISIBLE);
			// The results container stays hidden until the scan finishes.
			this.viewContainer.setVisibility(View.GONE);
			this.loadingImage.startAnimation(rotateAnimation);
			this.scanThread = new ScanThread();
			this.scanThread.start();
		}
		
	}
	
	public void stopScan() {
		
		try {
			this.scanThread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}
	
	/**
	 * Calls prepare and then startScan, in that order: prepare fills the storage roots that
	 * startScan walks. With depth 10, startScan finishes by calling ScanFileDone on this thread.
	 */
	private class ScanThread extends Thread {

		@Override
		public void run() {
			scanner.prepare();
			scanner.startScan(10);
		}
	}
	
	private class UiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Only doneMessageWhat (1) is acted on; any other code is ignored.
			switch (msg.what) {
			case doneMessageWhat:
				DuplicateFileActivity.this.loadingImage.clearAnimation();
				DuplicateFileActivity.this.loadingImage.setVisibility(View.GONE);
				DuplicateFileActivity.this.viewContainer.setVisibility(View.VISIBLE);
				// Clearing the flag lets startScan run again on this activity.
				DuplicateFileActivity.this.scanning = false;
				break;
			default:
				break;
			}
		}
		
	}
	
	private DfsAllView allView;
	private DfsApkView apkView;
	private DfsImageView imageView;
	private DfsAudioView audioView;
	private DfsVideoView videoView;
	private DfsDocView docView;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private LayoutInflater inflater;
	private LinearLayout viewContainer;
	
	private UiHandler uiHandler;
	private FileScanner scanner = null;
	private Thread scanThread;
	
	private List<String> titles = new ArrayList<String>();
	private List<View> views = new ArrayList<View>();
	private ResultPagerAdapter pagerAdapter;
	
	/**
	 * Message code that ScanFileDone posts to UiHandler.
	 */
	private final int doneMessageWhat = 1;
	/**
	 * True from startScan until UiHandler handles the done message.
	 */
	private boolean scanning = false;
	
	private ImageView loadingImage;
	private RotateAnimation rotateAnimation;
	
	/**
	 * Filled by the callbacks and read by showResults, both on the scan thread. It is never
	 * cleared, so a second scan on the same activity adds to the first run's entries.
	 */
	private List<FileTypeRecord> scannedFiles = new ArrayList<FileTypeRecord>();
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Each selection queries the database again, so a tab shows the table's current
			// contents and not a cached map.
			switch (position) {
			case 0:
				HashMap<Integer, ArrayList<FileRecord>> map = DuplicateFileDatabase.getInstance().queryAllGrouped();
				allView.setData(map);
				break;
			case 1:
				HashMap<Integer, ArrayList<FileRecord>> appMap = DuplicateFileDatabase.getInstance().queryByFileType(FileRecord.TYPE_APK);
				apkView.setData(appMap);
				break;
			case 2:
				HashMap<Integer, ArrayList<FileRecord>> docMap = DuplicateFileDatabase.getInstance().queryByFileType(FileRecord.TYPE_DOC);
				docView.setData(docMap);
				break;
			case 3:
				HashMap<Integer, ArrayList<FileRecord>> imageMap = DuplicateFileDatabase.getInstance().queryByFileType(FileRecord.TYPE_IMAGE);
				imageView.setData(imageMap);
				break;
			case 4:
				HashMap<Integer, ArrayList<FileRecord>> audioMap = DuplicateFileDatabase.getInstance().queryByFileType(FileRecord.TYPE_AUDIO);
				audioView.setData(audioMap);
				break;
			case 5:
				HashMap<Integer, ArrayList<FileRecord>> videoMap = DuplicateFileDatabase.getInstance().queryByFileType(FileRecord.TYPE_VIDEO);
				videoView.setData(videoMap);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		
		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

}
