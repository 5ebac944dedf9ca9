package com.talmelor.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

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
public class CloudStandIn {

    public final File dataDir;
    public final CloudServer server;

    /** Starts the stand-in with the given known-md5 lines and points the app's HTTP at it. */
    public CloudStandIn(String knownMd5) throws IOException {
        dataDir = Files.createTempDirectory("cloud").toFile();
        write("known-md5.txt", knownMd5);
        server = new CloudServer(0, dataDir);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    public void write(String name, String text) throws IOException {
        FileWriter writer = new FileWriter(new File(dataDir, name));
        writer.write(text);
        writer.close();
    }

    public void stop() {
        server.stop();
        System.setProperty("http.proxyPort", "9");
    }

    /** Installs a user app whose APK is a file holding the given text; returns the APK. */
    public static File installApp(String packageName, String label, String apkText) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), packageName + ".apk");
        FileWriter writer = new FileWriter(apk);
        writer.write(apkText);
        writer.close();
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
        for (int i = 0; i < 200 && (started = shadowOf(app).getNextStartedActivity()) == null; i++) Thread.sleep(50);
        return started;
    }

    /** The host's part of a storage scan: one storage volume, the external storage folder. */
    public static File useExternalStorage() {
        Context app = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        shadowOf(app.getSystemService(StorageManager.class)).resetStorageVolumeList();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Internal", UserHandle.SYSTEM, "mounted").build());
        return root;
    }

    /** Writes a file of the given size under the folder. */
    public static File writeFile(File folder, String name, int size) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(new char[size]);
        writer.close();
        return file;
    }

    /** Runs the main looper until the activity finishes, for at most ten seconds. */
    public static void waitForFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
