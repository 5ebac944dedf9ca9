/*
 * Gathers app data from the package manager, the shell and storage into AppInfo lists, and keeps a
 * database table of installed apps tagged as system or user. Each call to saveInstalledApps,
 * addApp or refreshAppList writes rows tagged with one of the two type constants. The get methods
 * read those rows back, and the system-app lists are split by the shell's list of disabled
 * packages. Each get method caches its list in a field, and the matching request...Sizes method
 * iterates that field, so the get must run first. Sizes then arrive asynchronously through the
 * proxy, and archive scanning fills sdcardApps.
 */
package com.talmelor.antivirus.appmanager.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.BitmapUtils;
import com.talmelor.antivirus.aisecurity.util.FileOpener;
import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.appmanager.struct.AppInfo;
import com.talmelor.antivirus.deepclean.lib.FileDeleter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppManagerUtil {

    /**
     * Type tags stored with each database row; the queries filter on them.
     */
    public static final String APPMANAGER_SYSTEM_TYPE = "APPMANAGER_SYSTEM_TYPE";

    public static final String APPMANAGER_USER_TYPE = "APPMANAGER_USER_TYPE";

    /**
     * Set only by the two-argument constructor; every size result is delivered here.
     */
    private AppManagerProxy proxy;
    private PackageManager packageManager;

    /**
     * Holds whichever of the user, database or grouped lists was fetched last, and
     * requestUserAppSizes walks that one.
     */
    private List<AppInfo> userApps;
    /**
     * Appended to by loadDisabledPackages; the system-app getters replace it with a fresh list
     * before each load so results do not pile up.
     */
    private List<String> disabledPackages = new ArrayList<>();
    private List<AppInfo> enabledSystemApps;
    private List<AppInfo> disabledSystemApps;
    /**
     * Rebuilt on each getSdcardApps call and filled during the recursive scan.
     */
    private List<AppInfo> sdcardApps;

    private Context context;

    public AppManagerUtil(Context context) {
        this.context = context;
        this.packageManager = this.context.getPackageManager();
    }

    public AppManagerUtil(Context context, AppManagerProxy proxy) {
        this.context = context;
        this.packageManager = this.context.getPackageManager();
        this.proxy = proxy;
    }

    /**
     * 删除文件
     */
    public static void DeleteFile(Context context, String filePath) {
        // Failures are only printed, so the caller cannot tell whether the file was removed.
        try {
            FileDeleter.DelFile(context, new File(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装程序
     */
    public static void InstallApp(Context context, List<String> filePaths, int requestCode) {
        // The context must be an Activity. One installer screen is started per path, all with the
        // same request code. Because the try wraps the loop, the first failure skips the remaining
        // paths.
        try {
            for (String path : filePaths) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                // The installer reads the archive through the file provider; a file:// Uri is refused
                // from Android 7 on.
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                it.setAction(android.content.Intent.ACTION_VIEW);
                it.setDataAndType(FileProvider.getUriForFile(context, FileOpener.AUTHORITY, new File(path)), "application/vnd.android.package-archive");
                ((Activity) context).startActivityForResult(it, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 卸载程序
     */
    public static void uninstallApp(Context context, List<String> packageNames, int requestCode) {
        // Uses a "package:" Uri to open the system uninstall screen for each name. It has the same
        // Activity requirement and stop-on-first-failure loop as InstallApp.
        try {
            for (String packageName : packageNames) {
                Uri uri = Uri.parse("package:" + packageName);
                Intent it = new Intent(Intent.ACTION_DELETE);
                it.setData(uri);
                ((Activity) context).startActivityForResult(it, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is null, when the archive yields no package name, or on any
     * exception. Size and path are filled in before parsing.
     */
    private AppInfo parseApk(Context context, File file) {
        AppInfo appInfo = new AppInfo();
        if (file != null) {
            appInfo.setSize(file.length());
            appInfo.setFilePath(file.getAbsolutePath());
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getCanonicalPath(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    // Pointing both source paths at the archive lets loadLabel and loadIcon read
                    // resources from the uninstalled file.
                    applicationInfo.sourceDir = file.getCanonicalPath();
                    applicationInfo.publicSourceDir = file.getCanonicalPath();
                    appInfo.setAppName(applicationInfo.loadLabel(pm).toString());
                    appInfo.setPackageName(applicationInfo.packageName);
                    appInfo.setVersionName(packageInfo.versionName);
                    try {
                        appInfo.setIcon(applicationInfo.loadIcon(pm));
                    } catch (OutOfMemoryError e) {
                        appInfo.setIcon(context.getResources().getDrawable(R.drawable.ic_default));
                    }
                    // Here "system" is set to mean that the same version is already installed. For
                    // example, archive 2.1 with installed 2.1 gives true, installed 2.0 gives
                    // false, and a package that is not installed gives false.
                    try {
                        PackageInfo installedInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                        // Two null versionNames count as the same.
                        if (TextUtils.equals(installedInfo.versionName, appInfo.getVersionName())) {
                            appInfo.setSystem(true);
                        } else {
                            appInfo.setSystem(false);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        appInfo.setSystem(false);
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return TextUtils.isEmpty(appInfo.getPackageName()) ? null : appInfo;
    }

    /**
     * Walks depth first. The root sits at level 1, and directories beyond apkLevels are not
     * entered. An exception ends only the directory being listed.
     */
    private void scanApkDirectory(int apkLevels, String sCurDir, int curLevels) {
        if (curLevels <= apkLevels) {
            try {
                String[] fileNames = new File(sCurDir).list();
                if (fileNames != null) {
                    String sLastPath = null;
                    File file = null;
                    for (String name : fileNames) {
                        sLastPath = sCurDir + "/" + name;
                        file = new File(sLastPath);
                        if (file.isDirectory()) {
                            scanApkDirectory(apkLevels, sLastPath, curLevels + 1);
                        } else if (file.getName().endsWith(".apk")) {
                            AppInfo appInfo = parseApk(context, file);
                            if (appInfo != null) {
                                // The check runs before adding, so the list stops at 51 entries.
                                // Once it reaches that size, any directory that finds another
                                // parsable archive returns at that point and skips the rest of its
                                // entries.
                                if (sdcardApps.size() > 50)
                                    return;
                                sdcardApps.add(appInfo);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取应用大小的回调
     */
    private class PackageStatsObserver extends IPackageStatsObserver.Stub {

        /**
         * Adds cache, data and code sizes and forwards the total regardless of the succeeded flag.
         */
        @Override
        public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) throws RemoteException {
            long size = pStats.cacheSize + pStats.dataSize + pStats.codeSize;
            proxy.getAppSize(pStats.packageName, size);
        }
    }

    /**
     * 请求应用大小
     */
    @SuppressLint("NewApi")
    private void requestPackageSize(String packageName) {
        try {
            Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(packageManager, packageName, new PackageStatsObserver());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载已经禁用的应用包名
     */
    private void loadDisabledPackages() throws IOException {
        Process process = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec("pm list packages -d");
            if (process != null) {
                inputStreamReader = new InputStreamReader(process.getInputStream());
                bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    LogUtil.e(line);
                    // 去掉行首的 "package:"
                    disabledPackages.add(line.substring(8));
                }
                process.destroy();
                inputStreamReader.close();
                bufferedReader.close();
            }
        } catch (IOException e) {
            if (process != null)
                process.destroy();
            if (inputStreamReader != null)
                inputStreamReader.close();
            if (bufferedReader != null)
                bufferedReader.close();
            e.printStackTrace();
        }
    }

    /**
     * 刷新App列表
     */
    public void refreshAppList() {
        DatabaseManager.getInstance().appIconDao.recreateTable();
        saveInstalledApps();
    }

    /**
     * 将指定包名的app存入数据库
     */
    public boolean addApp(String packageName) {
        boolean result;
        try {
            PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
            AppInfo appInfo = new AppInfo(packageName, packageManager.getApplicationLabel(pi.applicationInfo).toString(),
                    pi.lastUpdateTime, pi.versionName);
            try {
                appInfo.setIconBytes(BitmapUtils.drawableToByteArray(packageManager.getApplicationIcon(pi.applicationInfo)));
            } catch (OutOfMemoryError e) {
                appInfo.setIconBytes(BitmapUtils.drawableToByteArray(context.getResources().getDrawable(R.drawable.ic_default)));
            }
            // A package counts as system only when FLAG_SYSTEM is set and FLAG_UPDATED_SYSTEM_APP
            // is not. An updated system app is therefore stored with the user tag.
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM &&
                    (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                DatabaseManager.getInstance().appIconDao.insert(appInfo, APPMANAGER_SYSTEM_TYPE);
            } else {
                DatabaseManager.getInstance().appIconDao.insert(appInfo, APPMANAGER_USER_TYPE);
            }
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 存储已经安装的App
     */
    public void saveInstalledApps() {
        try {
            for (PackageInfo pi : packageManager.getInstalledPackages(0)) {
                AppInfo appInfo = new AppInfo(pi.packageName, packageManager.getApplicationLabel(pi.applicationInfo).toString(),
                        pi.lastUpdateTime, pi.versionName);
                try {
                    appInfo.setIconBytes(BitmapUtils.drawableToByteArray(packageManager.getApplicationIcon(pi.applicationInfo)));
                } catch (OutOfMemoryError e) {
                    appInfo.setIconBytes(BitmapUtils.drawableToByteArray(context.getResources().getDrawable(R.drawable.ic_default)));
                }
                // 系统应用
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM &&
                        (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                    DatabaseManager.getInstance().appIconDao.upsert(appInfo, APPMANAGER_SYSTEM_TYPE);
                    continue;
                }
                DatabaseManager.getInstance().appIconDao.upsert(appInfo, APPMANAGER_USER_TYPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从数据库删除app
     */
    public boolean deleteApp(String packageName) {
        boolean result;
        try {
            DatabaseManager.getInstance().appIconDao.removeByPackage(packageName);
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Each of the three list getters overwrites userApps, which changes what requestUserAppSizes
     * will measure.
     */
    public List<AppInfo> getUserApps() {
        userApps = DatabaseManager.getInstance().appIconDao.queryByType(APPMANAGER_USER_TYPE);
        return userApps;
    }

    public List<AppInfo> getDatabaseApps() {
        userApps = DatabaseManager.getInstance().boostDao.queryUserApps();
        return userApps;
    }

    public List<AppInfo> getGroupedApps() {
        userApps = DatabaseManager.getInstance().paymentDao.queryUserApps();
        return userApps;
    }

    /**
     * Runs the shell listing on every call. If that fails, the disabled list stays empty and every
     * stored system app counts as enabled.
     */
    public List<AppInfo> getEnabledSystemApps() {
        disabledPackages = new ArrayList<>();
        try {
            loadDisabledPackages();
        } catch (IOException e) {
            e.printStackTrace();
        }
        enabledSystemApps = new ArrayList<>();
        List<AppInfo> apps = DatabaseManager.getInstance().appIconDao.queryByType(APPMANAGER_SYSTEM_TYPE);
        for (AppInfo appInfo : apps) {
            if (!disabledPackages.contains(appInfo.getPackageName()))
                enabledSystemApps.add(appInfo);
        }
        return enabledSystemApps;
    }

    /**
     * Mirror of getEnabledSystemApps: it keeps only the stored system apps that appear in the
     * disabled listing.
     */
    public List<AppInfo> getDisabledSystemApps() {
        disabledPackages = new ArrayList<>();
        try {
            loadDisabledPackages();
        } catch (IOException e) {
            e.printStackTrace();
        }
        disabledSystemApps = new ArrayList<>();
        List<AppInfo> apps = DatabaseManager.getInstance().appIconDao.queryByType(APPMANAGER_SYSTEM_TYPE);
        for (AppInfo appInfo : apps) {
            if (disabledPackages.contains(appInfo.getPackageName())) {
                LogUtil.e(appInfo.getPackageName());
                disabledSystemApps.add(appInfo);
            }
        }
        return disabledSystemApps;
    }

    /**
     * True means the requests were issued, not that any size has arrived. It returns false if the
     * loop throws, for example when no user list has been loaded yet.
     */
    public boolean requestUserAppSizes() {
        boolean result;
        try {
            for (AppInfo appInfo : userApps) {
                requestPackageSize(appInfo.getPackageName());
            }
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public boolean requestEnabledSystemAppSizes() {
        boolean result;
        try {
            for (AppInfo appInfo : enabledSystemApps) {
                requestPackageSize(appInfo.getPackageName());
            }
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public boolean requestDisabledSystemAppSizes() {
        boolean result;
        try {
            for (AppInfo appInfo : disabledSystemApps) {
                requestPackageSize(appInfo.getPackageName());
            }
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Scans primary external storage and the path in SECONDARY_STORAGE, each up to ten directory
     * levels deep. When that variable is unset, building the File throws and only the primary root
     * is scanned.
     */
    public List<AppInfo> getSdcardApps() {
        List<File> files = new ArrayList<>();
        sdcardApps = new ArrayList<>();
        try {
            File sdcardRoot = Environment.getExternalStorageDirectory();
            files.add(sdcardRoot);
            String secondPath = System.getenv("SECONDARY_STORAGE");
            File secondStorage = new File(secondPath);
            files.add(secondStorage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < files.size(); i++) {
            scanApkDirectory(10, files.get(i).getAbsolutePath(), 1);
        }
        return sdcardApps;
    }
}
