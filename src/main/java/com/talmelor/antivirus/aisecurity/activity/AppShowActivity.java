/*
 * Shows details of an APK named by an AppShowRecord intent extra: label, version, icon, package
 * name, storage used and the memory of a running service owned by the package. Links to boost,
 * deep clean and the applock app are wired once in onCreate, and each sends an analytics event
 * first. The record is read in onResume, and onNewIntent swaps the intent, so a reused instance
 * shows the newest record. loadApkInfo writes the label, version and icon fields, and onResume
 * then reads them to fill the views. A null intent, a null path or a failed parse goes through
 * goToMain, which opens the main screen and finishes this one.
 */
package com.talmelor.antivirus.aisecurity.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.SizeFormatter;
import com.talmelor.antivirus.aisecurity.struct.AppShowRecord;
import com.talmelor.antivirus.boost.activity.BoostActivity;
import com.talmelor.antivirus.deepclean.activity.DeepCleanActivity;
import com.talmelor.antivirus.main.activity.MainActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Iterator;
import java.util.List;

public class AppShowActivity extends BaseActivity {

	private Tracker tracker = null;
	/**
	 * Drawable shown as the app icon; loadApkInfo resets it to the default before each parse.
	 */
	private Drawable icon = null;
	private String appLabel = "";
	private String processName = "";
	private String versionName = "";
	private String versionCode = "";
	/**
	 * Filled by getServiceMemory; 0 means no matching running service was found, and the screen
	 * then shows the not-running text.
	 */
	private long memoryUsed = 0;
	/**
	 * Copied from the record as given; it is not recomputed here.
	 */
	private long storageUsed = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_show);
		
		tracker = getTracker();
		
		ImageView close = (ImageView) findViewById(R.id.app_show_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.app_show_ad_layout);
		AppShowActivity.this.initAdLayout(AppShowActivity.this, adLayout);
		
		LinearLayout boostLayout = (LinearLayout) findViewById(R.id.app_show_item_boost_layout);
		boostLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tracker.send(new HitBuilders.EventBuilder()
    					.setCategory("AppShow")
    					.setAction("goto_boost")
    					.setLabel("show")
    					.build());
				Intent intent = new Intent(AppShowActivity.this, BoostActivity.class);
				startActivity(intent);
			}
		});
		
		LinearLayout cleanLayout = (LinearLayout) findViewById(R.id.app_show_item_clean_layout);
		cleanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tracker.send(new HitBuilders.EventBuilder()
    					.setCategory("AppShow")
    					.setAction("goto_dclean")
    					.setLabel("show")
    					.build());
				Intent intent = new Intent(AppShowActivity.this, DeepCleanActivity.class);
				startActivity(intent);
			}
		});
		
		LinearLayout applockLayout = (LinearLayout) findViewById(R.id.app_show_item_applock_layout);
		applockLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tracker.send(new HitBuilders.EventBuilder()
    					.setCategory("AppShow")
    					.setAction("goto_applock")
    					.setLabel("show")
    					.build());
				AppUtils.launchApp(AppShowActivity.this, AppConstants.PackageNameApplock);
			}
		});
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads getIntent(), so without this a reused instance would show the record from
        // the first intent.
        setIntent(intent);
    }
	
	@Override
	protected void onResume() {
        super.onResume();
        
        if(getIntent() == null) {
        	goToMain();
        	return ;
        }
        
        try {
	        Parcelable obj = getIntent().getParcelableExtra("AppShowRecord");
			// A missing extra, or one of another type, skips the whole fill with no redirect, and
			// the views keep their layout defaults.
			if(obj != null && obj instanceof AppShowRecord) {
				AppShowRecord record = (AppShowRecord) obj;
				storageUsed = record.storageUsed;
				String apkPath = record.apkPath;
				final String packageName = record.packageName;
				loadApkInfo(apkPath);
				// loadApkInfo has already gone to the main screen when the archive failed.
				if (isFinishing()) {
					return ;
				}
				// Runs only after a parse that did not redirect, so the lookup is skipped for
				// archives that failed.
				memoryUsed = getServiceMemory(packageName);
				// When getPackageArchiveInfo returns null, loadApkInfo leaves both fields empty
				// without redirecting, so this check sends that case to the main screen.
				if(appLabel.length() == 0 && versionName.length() == 0) {
					goToMain();
					return ;
				}
				
				String version = getResources().getString(R.string.cont_version) + " " + versionName;
				// For versionName "2.1" and versionCode 21, the text is the version label followed
				// by "2.1 (21)". When no code was parsed it is empty and the bracket part is left
				// off.
				if(versionCode != null && versionCode.length() > 0) {
					version += " (" + versionCode + ")";
				}
				
				ImageView appIcon = (ImageView) findViewById(R.id.app_show_icon);
				appIcon.setBackground(icon);
				TextView appLabelText = (TextView) findViewById(R.id.app_show_label);
				appLabelText.setText(appLabel);
				TextView appVersionText = (TextView) findViewById(R.id.app_show_version);
				appVersionText.setText(version);
				TextView packageNameText = (TextView) findViewById(R.id.app_show_pname);
				packageNameText.setText(packageName);
				Button openButton = (Button) findViewById(R.id.app_show_open);
				// The listener captures this record's package name and is replaced on every
				// resume, so it always opens the package currently shown.
				openButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						PackageManager mPM = AppShowActivity.this.getPackageManager();  
			            Intent launchApp = mPM.getLaunchIntentForPackage(packageName);  
			            // getLaunchIntentForPackage gives null when the package has no launcher
			            // activity or is not installed; the click then does nothing and no event
			            // is sent.
			            if (launchApp != null) {
			            	tracker.send(new HitBuilders.EventBuilder()
	        					.setCategory("AppShow")
	        					.setAction("open_app")
	        					.setLabel("show")
	        					.build());
			                startActivity(launchApp);  
			            }  
					}
				});
				
				TextView storageUsedView = (TextView) findViewById(R.id.app_show_info_storage_used);
				TextView memoryUsedView = (TextView) findViewById(R.id.app_show_info_memory_used);
				storageUsedView.setText(getResources().getString(R.string.notification_used_storage) + "： " + SizeFormatter.makeSizeToString(storageUsed));
				// A running service found by getServiceMemory gives a size; otherwise the
				// not-running text is shown.
				if(memoryUsed > 0) {
					memoryUsedView.setText(getResources().getString(R.string.notification_used_memory) + "： " + SizeFormatter.makeSizeToString(memoryUsed));
				}else{
					memoryUsedView.setText(getResources().getString(R.string.notification_used_memory) + "： " + getResources().getString(R.string.notification_not_running));
				}
			}
        } catch (Exception e) {
        	// An exception partway through leaves the views filled up to that point.
        	e.printStackTrace();
        }
	}
	
	/**
	 * Finishing right after starting the main screen makes isFinishing() true, which onResume
	 * checks after loadApkInfo.
	 */
	private void goToMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	
	private void loadApkInfo(String apkPath) {
		// Set first so the default icon stays when the archive can't be parsed or its icon load
		// runs out of memory, and no label or version of an earlier record stays.
		icon = getResources().getDrawable(R.drawable.ic_default);
		appLabel = "";
		versionName = "";
		versionCode = "";
		
		if(apkPath == null) {
			goToMain();
			return ;
		}
		
		try{
			PackageManager pm = AppShowActivity.this.getPackageManager();  
			if(pm != null) {
				// The archive is parsed from its path without being installed; a null result means
				// it could not be read.
				PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);  
				if(info != null) {
					ApplicationInfo appInfo = info.applicationInfo;
					// Pointing both source paths at the archive lets getApplicationLabel and
					// loadIcon read its resources from that file.
					appInfo.sourceDir = apkPath;
					appInfo.publicSourceDir = apkPath;  
					appLabel = pm.getApplicationLabel(appInfo).toString();
					processName = appInfo.processName;
					this.versionName = info.versionName;
					// versionCode is an int, so after a successful parse this string is never
					// empty.
					this.versionCode = String.valueOf(info.versionCode);
					try {
						icon = appInfo.loadIcon(pm); 
					}catch(OutOfMemoryError e) {
						e.printStackTrace();
						// The label and version are already set here, but the redirect makes
						// onResume stop at its isFinishing check.
						goToMain();
					}
				}  
			}else {
				goToMain();
			}
		}catch (Exception e) {  
            e.printStackTrace();
            goToMain();
        } 
	}
	
	// Dalvik private dirty memory of the first running service owned by the package, or 0.
	private long getServiceMemory(String packageName) {
		int pid = -1;
		try{
			ActivityManager amr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// Only the first 100 running services are checked, so a package past that count reads
			// as not running.
			List<RunningServiceInfo> list = amr.getRunningServices(100);
			if(list == null) {
				return 0;
			}
			
			Iterator<RunningServiceInfo> iter = list.iterator();
			while(iter.hasNext()) {
				RunningServiceInfo info = iter.next();
				pid = info.pid;
				String pname = info.service.getPackageName();
				if(pname != null && pname.length() > 0 && pname.equals(packageName)) {
					android.os.Debug.MemoryInfo[] memoryInfos = amr.getProcessMemoryInfo(new int[] { pid });
					// getProcessMemoryInfo returns one entry per pid passed, so index 0 belongs to
					// the single pid given.
					return memoryInfos[0].dalvikPrivateDirty;
				}
			}
		}
		catch(Exception e)
		{
			// Any failure falls through to 0, which the screen shows as not running.
			e.printStackTrace();
		}

		return 0;
	}
	
	private void initAdLayout(Context context, LinearLayout adLayout) {
	}

}
