/*
 * Sends package install and removal broadcasts and runs the services they start, then checks the
 * app table, the size records, leftover files and the screens shown afterwards. A cloud server
 * started through HostSupport is given lines pairing the MD5 of an APK's text with a number. The
 * asserts show that entries with 2 lead to the virus dialog and an entry with 1 leads to the app
 * show screen. The service fills the app table off the test thread, so the install helper polls
 * the table and awaitStartedActivity waits for the screen the service starts. With real-time
 * protection off, the table is still updated but nothing is shown.
 */
package com.talmelor.antivirus.aisecurity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.TextView;

import com.talmelor.antivirus.HostSupport;
import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.AppShowActivity;
import com.talmelor.antivirus.aisecurity.activity.UninstallDialogActivity;
import com.talmelor.antivirus.aisecurity.activity.VirusDialogActivity;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.service.RemoveService;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.appmanager.service.AppManagerService;
import com.talmelor.antivirus.appmanager.struct.AppInfo;
import com.talmelor.antivirus.appmanager.util.AppManagerUtil;
import com.talmelor.antivirus.boost.activity.BoostActivity;
import com.talmelor.antivirus.deepclean.activity.DeepCleanActivity;
import com.talmelor.antivirus.scan.activity.DangerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageEventsTest {

    /**
     * Cloud server for tests that need lookups; it stays null in tests that never start one, so
     * tearDown stops it only when set.
     */
    private HostSupport cloud;

    @After
    public void tearDown() {
        if (cloud != null) cloud.stop();
    }

    /** Installs the app, sends the broadcast and runs the service it starts, until the app table has the app. */
    private static void install(String packageName, String label, String apkText) throws Exception {
        HostSupport.installApp(packageName, label, apkText);
        // An install broadcast must start exactly one service; the helper then creates and runs
        // that service itself.
        List<Intent> services = HostSupport.packageEvent(Intent.ACTION_PACKAGE_ADDED, packageName);
        assertEquals(1, services.size());
        Robolectric.buildService(AppManagerService.class, services.get(0)).create().startCommand(0, 1);
        // Polls every 50 ms for at most 100 rounds, about five seconds. It does not fail on
        // timeout and leaves that to the callers' assertions.
        for (int i = 0; i < 100 && !inAppTable(packageName); i++) Thread.sleep(50);
    }

    private static boolean inAppTable(String packageName) {
        // Only the user-app type is searched, so system packages never count here.
        for (AppInfo app : DatabaseManager.getInstance().appIconDao.queryByType(AppManagerUtil.APPMANAGER_USER_TYPE)) {
            if (app.getPackageName().equals(packageName)) return true;
        }
        return false;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void blackInstallOpensTheVirusDialogAndTwoThreatsLeadToTheList() throws Exception {
        // Both MD5s are listed with 2, which the asserts below show leads to the virus dialog;
        // after the second install the dialog reports two threats.
        cloud = HostSupport.startCloud(AppUtils.getStringMd5("bad") + " 2\n" + AppUtils.getStringMd5("worse") + " 2\n");
        install("com.example.bad", "Bad App", "bad");
        Intent shown = HostSupport.awaitStartedActivity();
        assertEquals(VirusDialogActivity.class.getName(), shown.getComponent().getClassName());
        VirusDialogActivity dialog = Robolectric.buildActivity(VirusDialogActivity.class, shown).setup().get();
        assertEquals("Bad App", text(dialog, R.id.text_label));
        assertTrue(text(dialog, R.id.text_virus_name).startsWith("Trojan.Android.hbagent."));
        assertNotNull(dialog.findViewById(R.id.image_icon).getBackground());
        // With one threat, uninstall hands the package URI to the system, here
        // package:com.example.bad.
        dialog.findViewById(R.id.text_uninstall).performClick();
        assertEquals("package:com.example.bad", shadowOf(dialog).getNextStartedActivity().getDataString());
        // Rebuilt from the same intent so cancel is tested on a fresh dialog.
        dialog = Robolectric.buildActivity(VirusDialogActivity.class, shown).setup().get();
        dialog.findViewById(R.id.text_cancel).performClick();
        assertTrue(dialog.isFinishing());

        install("com.example.worse", "Worse App", "worse");
        shown = HostSupport.awaitStartedActivity();
        dialog = Robolectric.buildActivity(VirusDialogActivity.class, shown).setup().get();
        assertEquals("2 threats found", text(dialog, R.id.text_label));
        dialog.findViewById(R.id.text_uninstall).performClick();
        // With two threats, uninstall opens the danger list instead of a single-package uninstall.
        assertEquals(DangerActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cleanInstallShowsTheAppAndItsLinks() throws Exception {
        // Listed with 1, so the install goes to the app show screen instead of the virus dialog.
        cloud = HostSupport.startCloud(AppUtils.getStringMd5("good") + " 1\n");
        install("com.example.good", "Good App", "good");
        Intent shown = HostSupport.awaitStartedActivity();
        // The launcher entry is added after the screen was started. The open button must therefore
        // resolve it when clicked, not when the screen is built.
        ComponentName main = HostSupport.addLauncher("com.example.good");
        assertEquals(AppShowActivity.class.getName(), shown.getComponent().getClassName());
        AppShowActivity show = Robolectric.buildActivity(AppShowActivity.class, shown).setup().get();
        assertEquals("Good App", text(show, R.id.app_show_label));
        assertEquals("Version 1.0 (1)", text(show, R.id.app_show_version));
        assertEquals("com.example.good", text(show, R.id.app_show_pname));
        // 4B matches the four characters of the APK text "good"; the same size is stored in the
        // size table, as checked below.
        assertEquals("Storage used： 4B", text(show, R.id.app_show_info_storage_used));
        // The package has no running process, so memory reads not running.
        assertEquals("Memory used： not running", text(show, R.id.app_show_info_memory_used));
        assertEquals("4", DatabaseManager.getInstance().sizeDao.querySize("com.example.good"));
        show.findViewById(R.id.app_show_open).performClick();
        assertEquals(main, shadowOf(show).getNextStartedActivity().getComponent());
        int[] rows = { R.id.app_show_item_boost_layout, R.id.app_show_item_clean_layout };
        Class<?>[] screens = { BoostActivity.class, DeepCleanActivity.class };
        for (int i = 0; i < rows.length; i++) {
            show.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        }
        show.findViewById(R.id.app_show_item_applock_layout).performClick();
        // The applock row points to a store page for another package rather than to an in-app
        // screen.
        assertEquals("market://details?id=com.cleanmaxdev.applock.lockapps", shadowOf(show).getNextStartedActivity().getDataString());
    }

    @Test
    public void withProtectionOffInstallingOnlyFillsTheAppTable() throws Exception {
        // Turning the preference off before the install broadcast is what suppresses any screen.
        AppUtils.setPreferences(RuntimeEnvironment.getApplication(), "SETTING_REAL_TIME_PROTECTION", false);
        install("com.example.good", "Good App", "good");
        assertTrue(inAppTable("com.example.good"));
        // Gives any service thread time to start an activity before checking that none was
        // started.
        Thread.sleep(200);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void removingAnAppDeletesItsLeftoversAndReportsTheSize() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Protection off keeps the install from opening a screen that would then sit in the
        // started-activity queue ahead of the uninstall dialog.
        AppUtils.setPreferences(app, "SETTING_REAL_TIME_PROTECTION", false);
        install("com.example.game", "Game", "game");
        // A recorded size of 1000 bytes, which the removal adds to the leftover bytes it deletes.
        DatabaseManager.getInstance().sizeDao.insert("com.example.game", "1000");
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.game/cache/level.bin");
        data.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(data);
        // 2048 NUL characters, one byte each in the writer's encoding, make a 2048-byte file.
        writer.write(new char[2048]);
        writer.close();

        // The package is dropped from the package manager before the broadcast, so the services
        // see it as gone.
        shadowOf(app.getPackageManager()).removePackage("com.example.game");
        List<Intent> services = HostSupport.packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.game");
        // Index 0 is run as the app manager service and index 1 as the removal service, so the
        // receiver must start them in that order.
        assertEquals(2, services.size());
        Robolectric.buildService(AppManagerService.class, services.get(0)).create().startCommand(0, 1);
        Robolectric.buildService(RemoveService.class, services.get(1)).create().startCommand(0, 1);
        Intent shown = HostSupport.awaitStartedActivity();
        // Two levels up from the cache file is the package's own folder under Android/data, which
        // must be removed entirely.
        assertFalse(data.getParentFile().getParentFile().exists());
        // 1000 recorded plus 2048 on disk gives 3048. The dialog shows 3048 / 1024 ≈ 2.98, rounded
        // to 3.0KB.
        assertEquals("3048", shown.getStringExtra(RemoveService.REMOVE_TOTAL_SIZE));
        // The size record is deleted once it has been reported.
        assertNull(DatabaseManager.getInstance().sizeDao.querySize("com.example.game"));
        UninstallDialogActivity dialog = Robolectric.buildActivity(UninstallDialogActivity.class, shown).setup().get();
        assertEquals("Leftover files removed: 3.0KB", text(dialog, R.id.uninstall_size));
        dialog.findViewById(R.id.uninstall_close).performClick();
        assertTrue(dialog.isFinishing());
        // The app table update runs off the test thread, so it is polled the same way as in
        // install.
        for (int i = 0; i < 100 && inAppTable("com.example.game"); i++) Thread.sleep(50);
        assertFalse(inAppTable("com.example.game"));
    }

    @Test
    public void firstStartFillsTheAppTableUserAndSystemApart() throws Exception {
        // Only installs the package and sends no broadcast, so only the init command can put it
        // into the table.
        HostSupport.installApp("com.example.good", "Good App", "good");
        PackageInfo system = new PackageInfo();
        system.packageName = "com.example.dialer";
        system.versionName = "1.0";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        // FLAG_SYSTEM is what sorts this package into the system type instead of the user type.
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(system);

        Intent init = new Intent("APPMANAGER_INIT");
        Robolectric.buildService(AppManagerService.class, init).create().startCommand(0, 1);
        List<AppInfo> systemApps = null;
        // Polls until the system list is non-empty or about five seconds pass; systemApps keeps
        // the last query for the asserts.
        for (int i = 0; i < 100 && (systemApps = DatabaseManager.getInstance().appIconDao.queryByType(AppManagerUtil.APPMANAGER_SYSTEM_TYPE)).isEmpty(); i++) Thread.sleep(50);
        assertTrue(inAppTable("com.example.good"));
        assertEquals(1, systemApps.size());
        assertEquals("com.example.dialer", systemApps.get(0).getPackageName());
    }
}
