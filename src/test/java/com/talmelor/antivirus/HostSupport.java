/*
 * Prepares the host side of Robolectric tests: a local CloudServer reading a temporary data
 * folder, fake installed packages and launcher activities, and hand-delivered manifest broadcasts.
 * It also sets up storage volumes and memory figures, and offers polling helpers for work the app
 * does off the main thread. The instance owns the server and its folder, so tests call stop when
 * done; everything else is static and acts on the Robolectric application.
 */
package com.talmelor.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.talmelor.antivirus.aisecurity.MyApplication;
import com.talmelor.cloud.CloudServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the tests: the cloud stand-in on this machine, installed apps, waiting for
 * an activity's background work.
 */
public class HostSupport {

    public final File dataDir;
    public final CloudServer server;

    private HostSupport(String knownMd5) throws IOException {
        // A fresh folder per instance, so tests do not see each other's files.
        dataDir = Files.createTempDirectory("cloud").toFile();
        // Written before the server is created, so the file exists when it starts.
        write("known-md5.txt", knownMd5);
        // The port is not fixed here; whatever port() reports is what the proxy property gets.
        server = new CloudServer(0, dataDir);
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
    }

    /** Starts the cloud stand-in with the given known-md5 lines and points the app's HTTPS at it. */
    public static HostSupport startCloud(String knownMd5) throws IOException {
        return new HostSupport(knownMd5);
    }

    /**
     * Creates or overwrites the named file in dataDir.
     */
    public void write(String name, String text) throws IOException {
        FileWriter writer = new FileWriter(new File(dataDir, name));
        writer.write(text);
        writer.close();
    }

    public void stop() {
        server.stop();
        System.setProperty("https.proxyPort", "9");
    }

    /** Installs a user app whose APK is a file holding the given text; returns the APK. */
    public static File installApp(String packageName, String label, String apkText) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // The APK lives in the app's files folder, named after the package, and becomes its
        // sourceDir, so it is the filePath buildScanItem records.
        File apk = new File(app.getFilesDir(), packageName + ".apk");
        FileWriter writer = new FileWriter(apk);
        writer.write(apkText);
        writer.close();
        // Neither system flags nor signatures are set, so AppScanner treats the package as a user
        // app and leaves its certMd5 unset.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return apk;
    }

    /** Gives the installed package a launcher activity, as its manifest would; returns that activity. */
    public static ComponentName addLauncher(String packageName) {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // MAIN with LAUNCHER is what a launchable-activity query asks for, so the package then
        // counts as launchable.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        return main;
    }

    /**
     * Delivers a package broadcast to the receivers the manifest declares for it, as the system
     * does (Robolectric's own delivery drops filters with data), and returns the services they start.
     */
    public static List<Intent> packageEvent(String action, String packageName) throws Exception {
        return deliver(new Intent(action, Uri.parse("package:" + packageName)));
    }

    /** Delivers a system broadcast to the receivers the manifest declares for it; returns the services they start. */
    public static List<Intent> deliver(Intent event) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        while (shadowOf((Application) app).getNextStartedService() != null) ;
        // Each receiver is created through its public no-arg constructor and its onReceive runs
        // synchronously here, so its effects are done when deliver returns.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(event, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, event);
        }
        List<Intent> services = new ArrayList<Intent>();
        for (Intent service; (service = shadowOf((Application) app).getNextStartedService()) != null; ) services.add(service);
        return services;
    }

    /** Waits up to ten seconds for an activity that the app's background work starts. */
    public static Intent awaitStartedActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = null;
        // Polls 200 times at 50 ms and returns null when nothing started; unlike waitForFinish, it
        // does not idle the main looper.
        for (int i = 0; i < 200 && (started = shadowOf(app).getNextStartedActivity()) == null; i++) Thread.sleep(50);
        return started;
    }

    /** The host's part of a storage scan: one storage volume, the external storage folder. */
    public static File useExternalStorage() {
        Context app = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        // Resetting first leaves this folder as the only volume.
        shadowOf(app.getSystemService(StorageManager.class)).resetStorageVolumeList();
        addStorageVolume("primary", root);
        return root;
    }

    /** The host's part: a mounted storage volume at the folder. */
    public static void addStorageVolume(String id, File root) {
        // The id doubles as the description, and the volume is reported as mounted.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder(id, root, id, UserHandle.SYSTEM, "mounted").build());
    }

    /** Writes a file of the given size under the folder. */
    public static File writeFile(File folder, String name, int size) throws IOException {
        File file = new File(folder, name);
        // Parent folders are created, so name may contain subfolders such as a/b.txt.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        // new char[size] writes size NUL characters, one byte each in an ASCII-compatible default
        // charset, so a size of 1024 gives a 1024-byte file.
        writer.write(new char[size]);
        writer.close();
        return file;
    }

    /**
     * The host's part of a boost: memory of the given size in MB, and a boost helper that notes
     * its argument in the file returned.
     */
    public static File useBoostHelper(long totalMb, long availableMb) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // MB to bytes: 512 gives 536870912.
        memory.totalMem = totalMb * 1024 * 1024;
        memory.availMem = availableMb * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        File argFile = new File(app.getFilesDir(), "boost-arg");
        File helper = new File(app.getFilesDir(), "boost-test");
        FileWriter writer = new FileWriter(helper);
        // The script writes its first argument, newline-terminated, into argFile, replacing any
        // earlier content.
        writer.write("#!/bin/sh\necho \"$1\" > " + argFile.getAbsolutePath() + "\n");
        writer.close();
        helper.setExecutable(true);
        // A static field, so the path stays set for later tests in the same JVM.
        MyApplication.sBoostExecutable = helper.getAbsolutePath();
        return argFile;
    }

    /** A content provider that holds nothing; tests extend it with the calls the app makes. */
    public static class EmptyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A null cursor means countRows in ScanVirusActivity sees 0 rows, so a source served
            // by this provider is not reported as a privacy item.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Runs the main looper until the activity finishes, for at most ten seconds. */
    public static void waitForFinish(Activity activity) throws InterruptedException {
        // Idles the main looper after each 50 ms sleep so runnables posted from worker threads,
        // such as runOnUiThread ones, get to run; it returns silently after 200 tries even if the
        // activity is still open.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
