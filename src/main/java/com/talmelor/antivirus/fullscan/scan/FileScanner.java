/*
 * Walks the storage roots to a fixed depth, reporting each file to the proxy and collecting up to
 * 50 archive paths plus every file between 50 and 149 bytes. loadAppInfos then reads the collected
 * archives into ScanItems with package name, path, icon and certificate hash, so it depends on
 * startScan having run first. getProtectionWarnings builds warning items from two settings on its
 * own. stop sets a flag that the walk checks as it enters each directory. Nothing shown here
 * clears the collected lists.
 */
package com.talmelor.antivirus.fullscan.scan;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;
import com.talmelor.antivirus.deepclean.lib.FileDeleter;
import com.talmelor.antivirus.fullscan.activity.FullScanProxy;
import com.talmelor.antivirus.fullscan.model.FullScanItem;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FileScanner {
	private Context context;

	private boolean stopped = false;

	private PackageManager packageManager;

	private FullScanProxy proxy;

	private List<ScanItem> appInfos = new ArrayList<ScanItem>();

	/**
	 * No cap applies to this list.
	 */
	private List<String> suspiciousFiles = new ArrayList<String>();
	
	/**
	 * Holds at most 50 paths, kept in the order they were found.
	 */
	private List<String> apkFiles = new ArrayList<String>();

	/**
	 * The primary storage directory, plus the one named by SECONDARY_STORAGE when that variable is
	 * set.
	 */
	private ArrayList<File> scanRoots = new ArrayList<File>();

	public FileScanner(Context context, PackageManager packageManager, FullScanProxy proxy) {
		this.context = context;
		this.stopped = false;
		this.proxy = proxy;
		this.packageManager = packageManager;

		try {
			scanRoots.add(Environment.getExternalStorageDirectory());
            // If the variable is unset, new File(null) throws, and the catch leaves only the
            // primary root.
            String path = System.getenv("SECONDARY_STORAGE");
            scanRoots.add(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves a content URI through FileDeleter, updates that row's media type, then deletes the
	 * row. Returns true only when at least one row was deleted, and false when no URI is found or
	 * any call throws.
	 */
	public static boolean deleteFile(final Context context, final String filePath) {
		boolean ret = false;
		Uri fileUri = FileDeleter.getFileUri(context, filePath);

		if (fileUri != null) {
			try {
				ContentResolver contentResolver = context.getContentResolver();
				ContentValues values = new ContentValues();
	            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
	            contentResolver.update(fileUri, values, null, null);
				int rowsDeleted = contentResolver.delete(fileUri, null, null);
				ret = rowsDeleted > 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	public void startScan() {
		for (int i = 0; i < scanRoots.size(); i++) {
			// Each root starts at depth 1, with a limit of 10.
			scanDirectory(10, scanRoots.get(i).getAbsolutePath(), 1);
		}
	}
	
	/**
	 * Reads the first signature through the platform's hidden package parser by reflection,
	 * passing flag 64 for signatures; any exception yields null.
	 */
	private Signature getApkSignature(String apkPath) {
        Signature sig = null; 
        Signature[] sigArr = null;
        try {  
            Class<?> clazz = Class.forName("android.content.pm.PackageParser");  
            Object pkgParser = clazz.getConstructor(String.class).newInstance(apkPath); 
            DisplayMetrics metrics = new DisplayMetrics();  
            metrics.setToDefaults();  
                 
            final File sourceFile = new File(apkPath);  
            Method pkgParser_parsePackageMethod = clazz.getDeclaredMethod(  
                   "parsePackage",  
                   new Class[] { File.class, String.class, DisplayMetrics.class, int.class });  
            Object pkgParserPkg = pkgParser_parsePackageMethod.invoke(pkgParser,new Object[] { sourceFile, apkPath, metrics, 64 });
         
            Method pkgParser_collectCertificatesMethod = clazz  
                   .getDeclaredMethod("collectCertificates", new Class[] {  
                          pkgParserPkg.getClass(), int.class });  
            pkgParser_collectCertificatesMethod.invoke(pkgParser, new Object[] {pkgParserPkg, 64 });// PackageManager.GET_SIGNATURES  
               
            // 应用程序签名信息  
            Field packageInfoFld = pkgParserPkg.getClass().getDeclaredField(  
                   "mSignatures");  
            sigArr = (Signature[]) packageInfoFld.get(pkgParserPkg);  
            sig = sigArr[0];  
               
        }catch (Exception e) {
        	e.printStackTrace();
        }   
        return sig;  
    }

	private void scanDirectory(int maxDepth, String currentDir, int depth) {
		// Checked on entry to each directory, so stop takes effect at the next directory. The
		// limit lists the root plus nine nested levels.
		if (stopped || (depth > maxDepth)) {
			return;
		}

		try {
			File root = new File(currentDir);

			String files[] = root.list();

			if (files != null) {
				for (String file : files) {
					String path = currentDir + "/" + file;
					File f = new File(path);
					if (f.isDirectory()) {
						scanDirectory(maxDepth, path, depth + 1);
					} else {
						// Every file is reported before it is classified.
						proxy.ScanFileDone(f.getAbsolutePath());
						if (f.getName().endsWith(".apk")) {
							// Once 50 archives are held, further ones are ignored, and they never
							// count as suspicious because the size test is an else branch.
							if (apkFiles.size() < 50)//Limit APK to 50
								apkFiles.add(path);
						} else if ((f.length() > 49) && (f.length() < 150)) {
							// Lengths 50 to 149 bytes qualify: a 100-byte file is listed, a 49- or
							// 150-byte file is not.
							suspiciousFiles.add(path);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads apkFiles, so it only gives results after startScan, and appends to appInfos.
	 */
	public void loadAppInfos() {
		for (String apkFile : apkFiles) {
			ScanItem scanItem = new ScanItem();
			// An archive that can't be parsed is left out. A missing signature makes the signature
			// read throw, and the default icon then replaces any icon already loaded; the item is
			// still added, with whatever fields were set before the failure.
			try {
				PackageInfo packageInfo = packageManager
						.getPackageArchiveInfo(apkFile,
								PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
				if (packageInfo == null)
					continue;
				scanItem.packageName = packageInfo.packageName;
				scanItem.filePath = apkFile;
				// getApplicationIcon looks the package up among installed packages, so for an
				// archive that isn't installed it throws; the catch then sets the default icon and
				// no certificate hash is stored.
				scanItem.icon = packageManager.getApplicationIcon(packageInfo.packageName);
				// The package manager reads the archive's signatures; getApkSignature's hidden
				// parser constructor is gone from Android 5 on.
				Signature sig = packageInfo.signatures[0];
				// The hash covers the bytes of the first signature only.
				scanItem.certMd5 = AppUtils.getByteMd5(sig.toByteArray());
			} catch (Exception e) {
				scanItem.icon = context.getResources().getDrawable(R.drawable.ic_default);
			} catch (OutOfMemoryError e) {
				scanItem.icon = context.getResources().getDrawable(R.drawable.ic_default);
			}
			appInfos.add(scanItem);
		}
	}

	public List<ScanItem> getAppInfos() {
		return appInfos;
	}

	public List<String> getSuspiciousFiles() {
		return suspiciousFiles;
	}

	/**
	 * Only the directory walk checks this flag.
	 */
	public void stop() {
		stopped = true;
	}

	public List<FullScanItem> getProtectionWarnings() {
		List<FullScanItem> warnings = new ArrayList<FullScanItem>();

		// 检测是否开启实时病毒扫描
		boolean hasRealtime = AppUtils.getPreferences(context,
				"SETTING_REAL_TIME_PROTECTION", true);

		// 检测是否开启浏览器安全扫描
		boolean hasSafeBrowsing = AppUtils.getPreferences(context,
				"SAFE_BROWSING", false);

		if (!hasRealtime) {
			// Type 0x04 items carry the preference key as their third field, and the adapter shows
			// them as warnings with the size view hidden.
			FullScanItem item = new FullScanItem(
					context.getString(R.string.sets_antivirus_protection),
					context.getString(R.string.protection_summary_text1) + "\n"
							+ context.getString(R.string.protection_summary_text2),
					"SETTING_REAL_TIME_PROTECTION",
					context.getResources().getDrawable(R.drawable.realtime_protection),
					0x04);
			warnings.add(item);
		}

		if (!hasSafeBrowsing) {
			FullScanItem item = new FullScanItem(context
					.getString(R.string.fs_realtime_browser), context
					.getString(R.string.url_switch_desc)
					+ "\n"
					+ context.getString(R.string.url_switch_detail),
					"SAFE_BROWSING", context.getResources()
							.getDrawable(R.drawable.menu_safe_browsing), 0x04);
			warnings.add(item);
		}

		return warnings;
	}

}
