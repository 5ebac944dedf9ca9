/*
 * Exercises the app manager's three pages. The uninstaller lists user apps with sorting, checking
 * and uninstalling; the preinstalled page splits system apps into enabled and disabled; the APK
 * page groups package files on storage by whether their package is installed. Apps are added to
 * the package manager with sizes and update times, and disabled state comes from a file read as
 * the output of pm list packages -d. open refreshes the app list before the activity is built,
 * then drains the main looper so the lists are filled before any assert.
 */
package com.talmelor.antivirus.appmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.appmanager.activity.AppManagerActivity;
import com.talmelor.antivirus.appmanager.dialog.ManagerInfoDialog;
import com.talmelor.antivirus.appmanager.dialog.UninstallerInfoDialog;
import com.talmelor.antivirus.appmanager.struct.AppInfo;
import com.talmelor.antivirus.appmanager.util.AppManagerUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    /**
     * Holds the lines that pm list packages -d prints in this environment; it is deleted after
     * each test so no package stays disabled in the next one.
     */
    private static final File DISABLED = new File("/tmp/pm-disabled");

    @After
    public void tearDown() {
        DISABLED.delete();
    }

    /** Installs an app with its size and update time, as the system knows them. */
    private static void install(String packageName, String label, long size, long updated, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.0";
        info.lastUpdateTime = updated;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always added, while the caller's flags choose user or system. With
        // FLAG_SYSTEM the app lands on the preinstalled page instead of the uninstaller.
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(packageName);
        // Only codeSize is set, so the size shown comes from this number alone; for example,
        // 3000000 bytes shows as 2.9MB.
        stats.codeSize = size;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    /** Lists the package among those that `pm list packages -d` prints. */
    private static void disable(String packageName) throws Exception {
        FileWriter writer = new FileWriter(DISABLED);
        // Overwrites rather than appends, so only the last disabled package is listed; each test
        // disables at most one.
        writer.write("package:" + packageName + "\n");
        writer.close();
    }

    private static AppManagerActivity open() {
        // The list is refreshed before the activity exists so the activity reads current packages.
        // idleMainLooper then runs the work posted to the main thread so the adapters are filled.
        new AppManagerUtil(RuntimeEnvironment.getApplication()).refreshAppList();
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return manager;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = ((AppInfo) list.getAdapter().getItem(i)).getAppName();
            // The app under test appears in the list too and is filtered out, so expectations name
            // only the test's own apps.
            if (!name.equals("Talmelor Antivirus")) names.add(name);
        }
        return names;
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a fresh row view from the adapter for the named item so its buttons can be
            // clicked directly; throws with the name when no item matches.
            if (((AppInfo) list.getAdapter().getItem(i)).getAppName().equals(name)) return list.getAdapter().getView(i, null, list);
        }
        throw new AssertionError(name);
    }

    @Test
    public void uninstallerSortsTheUserAppsAndUninstallsTheCheckedOnes() {
        // Sizes 3000000 > 50000 > 1000 and update times 1.5e12 > 1.0e12 > 0.9e12 ms give each sort
        // key a different order of the three apps.
        install("com.example.big", "Big", 3000000, 1000000000000L, 0);
        install("com.example.old", "Ancient", 1000, 900000000000L, 0);
        install("com.example.new", "Current", 50000, 1500000000000L, 0);
        AppManagerActivity manager = open();
        ListView list = (ListView) manager.findViewById(R.id.am_uninstaller_list);
        // The default order is largest first.
        assertEquals(java.util.Arrays.asList("Big", "Current", "Ancient"), names(list));
        manager.findViewById(R.id.am_sort_size).performClick();
        // Clicking the current key again reverses it, putting the smallest first.
        assertEquals(java.util.Arrays.asList("Ancient", "Current", "Big"), names(list));
        manager.findViewById(R.id.am_sort_date).performClick();
        // Date sort starts with the newest update time.
        assertEquals(java.util.Arrays.asList("Current", "Big", "Ancient"), names(list));
        manager.findViewById(R.id.am_sort_name).performClick();
        // A newly chosen key sorts descending first, so names run Current, Big, Ancient; the
        // second click flips them to alphabetical order.
        assertEquals(java.util.Arrays.asList("Current", "Big", "Ancient"), names(list));
        manager.findViewById(R.id.am_sort_name).performClick();
        assertEquals(java.util.Arrays.asList("Ancient", "Big", "Current"), names(list));

        row(list, "Ancient").findViewById(R.id.am_uninstaller_in_item_selected).performClick();
        row(list, "Big").findViewById(R.id.am_uninstaller_in_item_selected).performClick();
        // Starts one delete request for result per checked app.
        manager.findViewById(R.id.am_uninstall_button).performClick();
        // The requests come back latest first, as the variable names record. The earlier request
        // is com.example.old, matching the list order Ancient, Big.
        Intent second = shadowOf(manager).getNextStartedActivityForResult().intent;
        Intent first = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, first.getAction());
        assertEquals("package:com.example.old", first.getDataString());
        assertEquals("package:com.example.big", second.getDataString());
        // The package is removed before the result arrives, so the list rebuilt on RESULT_OK no
        // longer holds Ancient.
        shadowOf(manager.getPackageManager()).removePackage("com.example.old");
        shadowOf(manager).receiveResult(first, android.app.Activity.RESULT_OK, null);
        assertEquals(java.util.Arrays.asList("Big", "Current"), names(list));

        row(list, "Big").findViewById(R.id.am_uninstaller_in_item_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof UninstallerInfoDialog);
        assertEquals("Big", ((TextView) info.findViewById(R.id.am_info_name)).getText().toString());
        // Version comes from versionName and the date from lastUpdateTime formatted
        // year-month-day. Size is 3000000 / 1048576 ≈ 2.86, shown with one decimal as 2.9MB.
        assertEquals("Version: 2.0\nInstalled: 2001-09-09\nSize: 2.9MB",
                ((TextView) info.findViewById(R.id.am_info_lines)).getText().toString());
    }

    @Test
    public void preinstalledPageSplitsEnabledAndDisabledSystemApps() throws Exception {
        install("com.example.dialer", "Dialer", 1000, 0, ApplicationInfo.FLAG_SYSTEM);
        install("com.example.radio", "Radio", 1000, 0, ApplicationInfo.FLAG_SYSTEM);
        // Radio is written to the disabled list, so it leaves the enabled list and shows only
        // under the disabled filter.
        disable("com.example.radio");
        AppManagerActivity manager = open();
        ListView list = (ListView) manager.findViewById(R.id.am_preinstalled_list);
        assertEquals(java.util.Arrays.asList("Dialer"), names(list));
        TextView button = (TextView) row(list, "Dialer").findViewById(R.id.am_preinstalled_item_disable);
        // An enabled app's button reads Disable. Clicking it does not disable the app directly; it
        // opens the system details page for the package.
        assertEquals("Disable", button.getText().toString());
        button.performClick();
        Intent details = shadowOf(manager).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.dialer", details.getDataString());

        manager.findViewById(R.id.am_preinstalled_disabled).performClick();
        assertEquals(java.util.Arrays.asList("Radio"), names(list));
        // On the disabled list the same button reads Enable.
        assertEquals("Enable", ((TextView) row(list, "Radio").findViewById(R.id.am_preinstalled_item_disable)).getText().toString());
    }

    @Test
    public void preinstalledPageShowsTheSystemAppsSizes() throws Exception {
        install("com.example.dialer", "Dialer", 2048, 0, ApplicationInfo.FLAG_SYSTEM);
        install("com.example.camera", "Camera", 3 * 1024 * 1024, 0, ApplicationInfo.FLAG_SYSTEM);
        install("com.example.radio", "Radio", 5000, 0, ApplicationInfo.FLAG_SYSTEM);
        disable("com.example.radio");
        AppManagerActivity manager = open();
        ListView list = (ListView) manager.findViewById(R.id.am_preinstalled_list);
        // 2048 bytes is exactly 2.0KB, and 3 * 1048576 bytes is 3.0MB.
        assertEquals("2.0KB", text(row(list, "Dialer"), R.id.am_preinstalled_item_size));
        assertEquals("3.0MB", text(row(list, "Camera"), R.id.am_preinstalled_item_size));
        manager.findViewById(R.id.am_preinstalled_disabled).performClick();
        // Disabled apps keep their sizes: 5000 / 1024 ≈ 4.88, shown as 4.9KB.
        assertEquals("4.9KB", text(row(list, "Radio"), R.id.am_preinstalled_item_size));
    }

    @Test
    public void apkPageGroupsInstalledAndNewFilesAndDeletesTheSelectedOnes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        install("com.example.game", "Game", 1000, 0, 0);
        // Same package as the installed Game, so this file goes in the Installed group; the other
        // file belongs to a package that is not installed.
        File copy = apk("Download/game.apk", "com.example.game", "2.0", 100);
        File fresh = apk("new.apk", "com.example.fresh", "1.0", 300);
        AppManagerActivity manager = open();
        ((TabLayout) manager.findViewById(R.id.am_tab_layout)).getTabAt(2).select();
        ExpandableListView list = (ExpandableListView) manager.findViewById(R.id.am_apk_list);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("Installed (1)", text(adapter.getGroupView(0, true, null, list), R.id.am_manager_in_group_title));
        assertEquals("Not installed (1)", text(adapter.getGroupView(1, true, null, list), R.id.am_manager_in_group_title));
        View freshRow = adapter.getChildView(1, 0, false, null, list);
        assertEquals("300B", text(freshRow, R.id.am_manager_in_child_size));

        // Selecting the whole Not installed group and then deleting removes only that group's
        // file; the installed copy survives and the group empties.
        adapter.getGroupView(1, true, null, list).findViewById(R.id.am_manager_in_group_select).performClick();
        manager.findViewById(R.id.am_apk_delete).performClick();
        assertFalse(fresh.exists());
        assertTrue(copy.exists());
        assertEquals(0, adapter.getChildrenCount(1));

        adapter.getChildView(0, 0, false, null, list).findViewById(R.id.am_manager_in_child_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof ManagerInfoDialog);
        assertEquals("Version: 2.0\nSize: 100B\n" + copy.getCanonicalPath(),
                ((TextView) info.findViewById(R.id.am_info_lines)).getText().toString());
        // The primary action starts the installer for result through a content URI rather than a
        // file path, and without FLAG_ACTIVITY_NEW_TASK.
        info.findViewById(R.id.am_info_primary).performClick();
        Intent install = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(0, install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("content", install.getData().getScheme());
        // Reading into a 200-byte buffer returns 100, the whole file, showing that the URI serves
        // the APK's bytes.
        assertEquals(100, manager.getContentResolver().openInputStream(install.getData()).read(new byte[200]));
        // The secondary action deletes the file and drops its row, emptying the Installed group.
        info.findViewById(R.id.am_info_secondary).performClick();
        assertFalse(copy.exists());
        assertEquals(0, adapter.getChildrenCount(0));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** An APK file of the given size on storage, whose manifest the package manager reads. */
    private static File apk(String name, String packageName, String version, int size) throws Exception {
        // Writes size NUL characters, one byte each, and registers the archive info under the
        // canonical path, the same path the info dialog prints.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(new char[size]);
        writer.close();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(file.getCanonicalPath(), info);
        return file;
    }
}
