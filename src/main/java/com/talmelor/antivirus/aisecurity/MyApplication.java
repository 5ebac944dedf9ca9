/*
 * Initializes process-wide state when the app starts. onCreate sets up analytics, copies the
 * bundled "boost" asset into the files directory and marks it executable, fills AppConstants with
 * package, version, hash and language data, and creates the database, game boost and report
 * singletons early. getTracker depends on onCreate having set analytics first.
 */
package com.talmelor.antivirus.aisecurity;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.lib.report.ReportManager;
import com.talmelor.antivirus.gameboost.util.GameBoostManager;
import com.talmelor.antivirus.setting.util.LanguageHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tencent.feedback.eup.c;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class MyApplication extends Application {

	public static String sFilesDir="";

	public static String sBoostExecutable = null;

	/**
	 * Copies an asset to a file in 3 MiB chunks, overwriting any existing file; returns false if
	 * the asset manager is missing or any read or write fails.
	 */
	private boolean copyAsset(String assetFileName, String destFileName)
	{
		try
		{
			AssetManager assetManager = getAssets();
			if (assetManager == null)
				return false;

			try (InputStream is = assetManager.open(assetFileName);
				DataOutputStream os = new DataOutputStream(new FileOutputStream(destFileName)))
			{
				int bufferSize = 3145728/*1024 * 1024 * 3*/;
				byte[] buffer = new byte[bufferSize];
				int len = is.read(buffer);
				while(len != -1)
				{
					os.write(buffer, 0, len);
					len = is.read(buffer);
				}
			}

			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	/**
	 * Synchronized so concurrent callers share one lazily created tracker.
	 */
	synchronized public Tracker getTracker() {
		if (tracker == null) {
			tracker = analytics.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		LanguageHelper.isSwitchLanguage(getBaseContext());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		analytics = GoogleAnalytics.getInstance(this);

		File filesDir = getFilesDir();
		// Falls back to the /data/data/<package> path when getFilesDir returns null.
		if (filesDir!=null)
			sFilesDir = filesDir.getAbsolutePath();
		else
			sFilesDir = "/data/data/"+ getPackageName();

		sBoostExecutable = sFilesDir + "/boost";
		try{
			// chmod 755 runs only after copyAsset reports that every chunk was written, so the
			// file is marked executable only after a complete copy.
			if (copyAsset("boost", sBoostExecutable) )
			{
				Runtime.getRuntime().exec("chmod 755 " + sBoostExecutable);
			}
		}catch (Exception e){
			LogUtil.e("antivirus", "chmod", e);
		}

		c.a(this);

		c.a(this, getDir("tomb", Context.MODE_PRIVATE).getAbsolutePath(), true);

		DeviceInfo.init(this);
		AppConstants.sDefaultIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_default);

		// Fields are assigned in order, so a failure partway, such as an empty signatures array,
		// keeps the values set before it and leaves the rest at their defaults.
		try {
			PackageInfo p = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			AppConstants.sVersionCode = p.versionCode;
			AppConstants.sVersionName = p.versionName;
			AppConstants.sPackageName = getPackageName();
			AppConstants.sApkMd5 = AppUtils.getFileMd5(p.applicationInfo.sourceDir);
			AppConstants.sCertMd5 = AppUtils.getByteMd5(p.signatures[0].toByteArray());
		}catch (Exception e){
			LogUtil.e("antivirus", "Get version", e);
		}
		AppConstants.sLanguage = Locale.getDefault().getLanguage();

		// create the singletons up front
		DatabaseManager.getInstance(getBaseContext());
		GameBoostManager.getInstance();
		ReportManager.getInstance();
	}

	/**
	 * Android does not call onTerminate on production devices, so the database Uninit here cannot
	 * be relied on for cleanup.
	 */
	@Override
	public void onTerminate() {
		LogUtil.d("antivirus", "MyApplication onTerminate");
		DatabaseManager.Uninit();
		super.onTerminate();
	}
}
