/*
 * Walks every non-empty storage volume down to a depth limit and sorts each file by its lowercased
 * name or path. Each file goes to one DfsProxy callback for its category, and a single
 * ScanFileDone follows at the end. prepare must run first, because it fills the storage roots
 * (found by reflection on StorageManager) and the installed package names. startScan(level) then
 * runs on the calling thread and returns only after ScanFileDone.
 */
package com.talmelor.antivirus.duplicatefiles;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.storage.StorageManager;

import com.talmelor.antivirus.aisecurity.util.LogUtil;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FileScanner {
	
	public FileScanner(Context context, DfsProxy callback) {
		this.callback = callback;
		this.context = context;
	}
	
	private boolean isTempFile(String fullname) {
		if (fullname.endsWith(".log") || fullname.endsWith(".temp") || fullname.endsWith(".tmp")) {
			return true;
		}
		return false;
	}

	/**
	 * A root is listed at curLevel 1, and each subdirectory adds one. With level 10, a directory
	 * nine levels below the root (curLevel 10) is still listed; one ten levels down returns at
	 * once.
	 */
	private void scanDirectory(int level, File directory, int curLevel) {
		// Checked only on entering a directory, so a walk already in progress finishes the current
		// listing.
		if (this.cancelled)
			return;
		if (curLevel > level)
			return;
		
		try {
			String[] names = directory.list();
			// list() returns null for a path that cannot be read or is not a directory; such paths
			// are skipped.
			if (names == null)
				return;
			for (int i = 0; i < names.length; i++) { 
				File file = new File(directory.getAbsolutePath() + "/" + names[i]);
				if (file.isDirectory()) {
					scanDirectory(level, file, curLevel + 1);
				} else {
					String filename = names[i].toLowerCase();
					String fullPath = file.getAbsolutePath().toLowerCase();
					
					// The first match wins. Temp and apk are tested on the file name, the rest on
					// the full path. Thumbnails are tested before images, so
					// "/sdcard/DCIM/.thumbnails/a.JPG" lowercases to a path containing
					// ".thumbnails/" and goes to ScanThumbCallBack, not ScanImageCallBack.
					if (isTempFile(filename)) {
						callback.ScanTempCallBack(file);	
					} 					
					else if (isApkFile(filename)) {
						callback.ScanApkCallBack(file);						
					}
					else if (isThumbnailFile(fullPath)) {
						callback.ScanThumbCallBack(file);
					} else if (isImageFile(fullPath)) {
						callback.ScanImageCallBack(file);					
					} else if (isAudioFile(fullPath)) {
						callback.ScanAudioCallBack(file);
					} else if (isVideoFile(fullPath)) {
						callback.ScanVideoCallBack(file);
					} else if (isDocumentFile(fullPath)) {
						callback.ScanDocumentCallBack(file);
					} else {
						callback.ScanOtherCallBack(file);
					}
				}
			}
		} catch (Exception e) {
			// An exception drops the rest of this directory's entries only; the parent's loop
			// carries on with its next sibling.
			e.printStackTrace();
		}
	}
	
	private void loadPackageNames() {
		PackageManager manager = context.getPackageManager(); 
        //获取手机内所有应用
        List<PackageInfo> paklist = manager.getInstalledPackages(0);
        String packageName;
        for (int i = 0; i < paklist.size(); i++) { 
            PackageInfo pak = paklist.get(i); 
            ApplicationInfo info = pak.applicationInfo;
            packageName = info.packageName;
            this.packageNames.add(packageName);
        }
	}
	
	@SuppressWarnings("unchecked")
	private void loadStorageRoots() {
		try {
			StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
			// StorageVolume and getVolumeList are hidden APIs, reached through reflection
			Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
			Method getVolumeListMethod = sm.getClass().getMethod("getVolumeList");
			Method getPathMethod = volumeClass.getMethod("getPath");
			Object result = getVolumeListMethod.invoke(sm);
			// The returned value is an array whose element type is hidden, so it is read through
			// java.lang.reflect.Array.
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				String path = (String)getPathMethod.invoke(Array.get(result, i));
				LogUtil.e(path);
				File root = new File(path);
				String[] entries = root.list();
				// Only volumes that exist and list at least one entry become roots, so unreadable
				// or empty mounts are dropped.
				if (root.exists() && entries != null && entries.length > 0) {
					roots.add(root);
				}
			}
		} catch (Exception e) {
			// After a failure, roots keeps only the volumes added so far. If it is empty,
			// startScan reports ScanFileDone straight away.
			e.printStackTrace();
		} 
	}
	
	private boolean isThumbnailFile(String path) {
		// The trailing slash limits this to files inside a ".thumbnails" directory anywhere in the
		// path.
		if (path.contains(".thumbnails/")) {
			return true;
		}
		return false;
	}
	
	private boolean isImageFile(String filename) {
		if (filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".gif") || filename.endsWith(".png") || filename.endsWith(".bmp")|| filename.endsWith(".wbmp")) {
			return true;
		}
		return false;
	}
	
	private boolean isAudioFile(String filename) {
		if  (filename.endsWith(".mp3") || filename.endsWith(".m4a") || filename.endsWith(".wav") || filename.endsWith(".amr") || filename.endsWith(".awb") || filename.endsWith(".ogg") || filename.endsWith(".wma")) {
			return true;
		}
		return false;
	}
	
	private boolean isVideoFile(String filename) {
		if (filename.endsWith(".mp4") || filename.endsWith(".m4v") || filename.endsWith(".3gpp") || filename.endsWith(".3gpp2") || filename.endsWith(".wmv")) {
			return true;
		}
		return false;
	}
	
	private boolean isApkFile(String filename) {
		if (filename.endsWith(".apk")) {
			return true;
		}
		return false;
	}
	
	private boolean isDocumentFile(String filename) {
		if (filename.endsWith(".txt") || filename.endsWith(".doc") || filename.endsWith(".xls") || filename.endsWith(".ppt") || filename.endsWith(".vsd") || filename.endsWith(".pdf") || filename.endsWith(".js")) {
			return true;
		}
		return false;
	}
	
	/**
	 * roots and packageNames only grow, so calling prepare twice on one instance lists each volume
	 * twice.
	 */
	public void prepare() {
		loadPackageNames();
		loadStorageRoots();
	}
	
	public void startScan(int level) {
		// Roots are walked in volume order. ScanFileDone fires exactly once, after all of them,
		// even when there are no roots.
		for (int i = 0; i < this.roots.size(); i++) {
			scanDirectory(level, roots.get(i), 1);
		}
		callback.ScanFileDone();
	}
	
	private DfsProxy callback;
	private boolean cancelled = false;
	private ArrayList<File> roots = new ArrayList<File>();
	private List<String> packageNames = new ArrayList<String>();
	private Context context;
}
