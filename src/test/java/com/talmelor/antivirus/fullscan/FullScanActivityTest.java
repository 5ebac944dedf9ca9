/*
 * Runs the full scan screen end to end under Robolectric. Each test writes files to external
 * storage with write, which also indexes them in MediaStoreProvider. A test may also install apps
 * and start a cloud reply through HostSupport, then runs fullScan and reads the flattened result
 * rows with results. Rows are then clicked through clickChild or the screen's buttons. The test
 * checks which files were deleted, which preferences changed, and which activities or services the
 * screen started. The static path list and the cloud are shared across the whole class and are
 * reset in tearDown after every test.
 */
package com.talmelor.antivirus.fullscan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talmelor.antivirus.HostSupport;
import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.browser.MonitorService;
import com.talmelor.antivirus.fullscan.activity.FullScanActivity;
import com.talmelor.antivirus.fullscan.activity.FullScanSafeActivity;
import com.talmelor.antivirus.fullscan.dialog.FsInfoDialog;
import com.talmelor.antivirus.fullscan.model.FullScanItem;
import com.talmelor.antivirus.scan.activity.IgnorelistActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FullScanActivityTest {

    /**
     * The standard antivirus test string; the test expects a file holding it to be reported as
     * EICAR.TEST.NOT-A-VIRUS. The doubled backslash is a Java escape, so the written file holds a
     * single one.
     */
    private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    /** The host's part: Robolectric has no media store, so the files written here are indexed in this one. */
    public static class MediaStoreProvider extends HostSupport.EmptyProvider {
        /**
         * Absolute paths in write order; a file's row id is its index plus one, so the first file
         * written is id 1. The list is static so write and every provider instance share it, which
         * is why tearDown must clear it.
         */
        static final List<String> paths = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
            // Looks up the path given in args[0]; with paths [a, b], a query for b yields one row
            // with _id 2. A null args or an unknown path leaves the cursor empty, which reads as a
            // file that is not indexed.
            if (args != null && paths.contains(args[0])) cursor.addRow(new Object[] { paths.indexOf(args[0]) + 1 });
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Turns the id back into a list index, so id 2 deletes the file at paths.get(1). It
            // reports one row only if the file was really removed from disk. The id must be one
            // that query handed out.
            return new File(paths.get((int) ContentUris.parseId(uri) - 1)).delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row changed but stores nothing, since no test reads updated values back.
            return 1;
        }
    }

    /**
     * Cloud reply server; only some tests start it, so it stays null otherwise and tearDown checks
     * for null before stopping it.
     */
    private HostSupport cloud;

    @After
    public void tearDown() {
        // Clearing the paths makes row ids in the next test start at 1 again.
        MediaStoreProvider.paths.clear();
        if (cloud != null) cloud.stop();
    }

    /**
     * Writes the text under external storage, creating missing parent folders. It then indexes the
     * absolute path so the scan's media queries find the file. It returns the file so a test can
     * later check whether it still exists.
     */
    private static File write(String name, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(content);
        writer.close();
        MediaStoreProvider.paths.add(file.getAbsolutePath());
        return file;
    }

    /**
     * Reads a private boolean field of the activity by reflection; fullScan uses it to wait on the
     * scan's progress flags. A renamed field fails here with NoSuchFieldException.
     */
    private static boolean field(FullScanActivity scan, String name) throws Exception {
        Field field = FullScanActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(scan);
    }

    /** Runs the full scan: both scans end in real time, then the progress runs to 100 in virtual time. */
    private static ActivityController<FullScanActivity> fullScan() throws Exception {
        // The provider is registered under the media authority before setup, so queries the
        // activity makes while it starts already reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ActivityController<FullScanActivity> controller = Robolectric.buildActivity(FullScanActivity.class).setup();
        // Services the activity started during setup are drained next, so later
        // getNextStartedService checks in a test see only the ones started afterwards.
        FullScanActivity scan = controller.get();
        while (shadowOf(scan).getNextStartedService() != null) ;
        // The app and file scans end in real time, so this polls up to 400 times at 50 ms, about
        // 20 seconds, until both flags are set.
        for (int i = 0; i < 400 && !(field(scan, "appScanDone") && field(scan, "fileScanDone")); i++) Thread.sleep(50);
        // The progress then runs on the main looper, advancing virtual time one second per step
        // for up to 400 steps until stopped is set. Neither loop fails on timeout, so a stuck scan
        // surfaces as a failed assertion later.
        for (int i = 0; i < 400 && !field(scan, "stopped"); i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    /**
     * Collects every group's children in adapter order, group 0 first, so list indexes in the
     * tests follow the order shown on screen.
     */
    private static List<FullScanItem> results(FullScanActivity scan) {
        ExpandableListView list = (ExpandableListView) scan.findViewById(R.id.listview_full_scan);
        List<FullScanItem> items = new ArrayList<FullScanItem>();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                items.add((FullScanItem) list.getExpandableListAdapter().getChild(g, c));
            }
        }
        return items;
    }

    /**
     * Finds the row holding this exact item by reference, builds its child view fresh, and clicks
     * it. With check true it clicks the checkbox's parent, which toggles selection; otherwise it
     * clicks the row layout, which opens the info dialog.
     */
    private static void clickChild(FullScanActivity scan, FullScanItem item, boolean check) {
        ExpandableListView list = (ExpandableListView) scan.findViewById(R.id.listview_full_scan);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                if (list.getExpandableListAdapter().getChild(g, c) == item) {
                    android.view.View row = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
                    (check ? (android.view.View) row.findViewById(R.id.fs_child_select).getParent() : row.findViewById(R.id.fs_child_layout)).performClick();
                }
            }
        }
    }

    /**
     * Three files are written, of which only the EICAR file and the APK should be flagged. The two
     * protection settings are also reported, because real-time protection is off and safe browsing
     * was never set.
     */
    @Test
    public void storageWithMalwareListsTheFilesAndTheProtectionWarnings() throws Exception {
        write("Download/eicar.com", EICAR);
        File mod = write("Download/game-mod.apk", "modded game");
        write("notes.txt", "shopping list");
        // The game is installed and the APK's archive info names the same package, so the icon set
        // for that package is expected on the APK's row.
        HostSupport.installApp("com.example.game", "Game", "game");
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.game";
        archive.signatures = new Signature[] { new Signature("0102") };
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(mod.getAbsolutePath(), archive);
        Drawable gameIcon = new ColorDrawable(Color.GREEN);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.example.game", gameIcon);
        // One cloud reply line: the MD5 of the APK's content followed by 2, which the test expects
        // to flag the APK as a type 2 row.
        cloud = HostSupport.startCloud(AppUtils.getStringMd5("modded game") + " 2\n");
        AppUtils.setPreferences(RuntimeEnvironment.getApplication(), "SETTING_REAL_TIME_PROTECTION", false);

        FullScanActivity scan = fullScan().get();
        assertEquals("100", ((TextView) scan.findViewById(R.id.full_scan_progress)).getText().toString());
        // notes.txt counts as scanned but yields no row, so 3 scanned files give only 2 file
        // risks.
        assertEquals("3 files scanned", ((TextView) scan.findViewById(R.id.full_scan_file_count)).getText().toString());
        ExpandableListView list = (ExpandableListView) scan.findViewById(R.id.listview_full_scan);
        TextView header = (TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.full_scan_header_num);
        // Four risks: the APK, the EICAR file and the two protection settings, whose rows carry
        // the preference key as their path.
        assertEquals("4 risks", header.getText().toString());
        List<FullScanItem> items = results(scan);
        assertEquals(4, items.size());
        // Rows come in this order: the APK row first, then the EICAR file, then the setting
        // warnings.
        assertEquals(2, items.get(0).type);
        assertEquals(mod.getAbsolutePath(), items.get(0).path);
        assertSame(gameIcon, items.get(0).icon);
        assertEquals("eicar.com", items.get(1).title);
        assertEquals("EICAR.TEST.NOT-A-VIRUS", items.get(1).detail);
        assertEquals("SETTING_REAL_TIME_PROTECTION", items.get(2).path);
        assertEquals("SAFE_BROWSING", items.get(3).path);

        // A click on the row body, not its checkbox, opens FsInfoDialog. Its action is expected to
        // delete the file and drop its row, leaving 3.
        clickChild(scan, items.get(1), false);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof FsInfoDialog);
        assertEquals("eicar.com", ((TextView) info.findViewById(R.id.fs_info_title)).getText().toString());
        info.findViewById(R.id.fs_info_action).performClick();
        assertFalse(new File(items.get(1).path).exists());
        assertEquals(3, results(scan).size());

        // The ignore-list button is expected to open IgnorelistActivity.
        scan.findViewById(R.id.fs_white).performClick();
        assertEquals(IgnorelistActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Two EICAR files with real-time protection off give four rows, all checked at first. The
     * second row is unchecked before resolving, so it must survive.
     */
    @Test
    public void resolveDeletesTurnsProtectionOnAndKeepsWhatIsUnchecked() throws Exception {
        File eicar = write("eicar.txt", EICAR);
        File other = write("Download/eicar2.txt", EICAR);
        AppUtils.setPreferences(RuntimeEnvironment.getApplication(), "SETTING_REAL_TIME_PROTECTION", false);
        FullScanActivity scan = fullScan().get();
        List<FullScanItem> items = results(scan);
        assertEquals(4, items.size());
        FullScanItem kept = items.get(1);
        clickChild(scan, kept, true);
        // Resolving acts only on checked rows: it deletes the checked file, switches both
        // protection preferences on and starts MonitorService. The screen stays open with just the
        // unchecked row.
        scan.findViewById(R.id.button_full_scan).performClick();
        // Which of the two files is kept depends on row order, so only the count of survivors is
        // checked.
        assertEquals(1, countExisting(eicar, other));
        assertTrue(new File(kept.path).exists());
        assertTrue(AppUtils.getPreferences(scan, "SETTING_REAL_TIME_PROTECTION", false));
        assertTrue(AppUtils.getPreferences(scan, "SAFE_BROWSING", false));
        assertEquals(MonitorService.class.getName(), shadowOf(scan).getNextStartedService().getComponent().getClassName());
        assertEquals(1, results(scan).size());
        assertFalse(scan.isFinishing());

        // With the last row unchecked, resolving only shows a toast. Checking the row again and
        // resolving leaves no risk, so the screen finishes and opens FullScanSafeActivity.
        scan.findViewById(R.id.button_full_scan).performClick();
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
        clickChild(scan, kept, true);
        scan.findViewById(R.id.button_full_scan).performClick();
        assertFalse(new File(kept.path).exists());
        assertTrue(scan.isFinishing());
        assertEquals(FullScanSafeActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts how many of the given files still exist on disk.
     */
    private static int countExisting(File... files) {
        int count = 0;
        for (File file : files) if (file.exists()) count++;
        return count;
    }

    /**
     * Only SAFE_BROWSING is set and the single file is harmless. The scan is expected to find no
     * risk and move straight to the safe screen.
     */
    @Test
    public void cleanStorageWithBothProtectionsOnIsSafe() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        write("notes.txt", "shopping list");
        AppUtils.setPreferences(app, "SAFE_BROWSING", true);
        FullScanActivity scan = fullScan().get();
        assertTrue(scan.isFinishing());
        assertEquals(FullScanSafeActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The installed app's APK content hashes to the MD5 the cloud lists, so the app shows as a
     * type 1 row titled with its label.
     */
    @Test
    public void installedBlackAppIsUninstalledAndLeavesTheListOnReturn() throws Exception {
        File apk = HostSupport.installApp("com.example.bad", "Bad App", "bad");
        cloud = HostSupport.startCloud(AppUtils.getStringMd5("bad") + " 2\n");
        FullScanActivity scan = fullScan().get();
        List<FullScanItem> items = results(scan);
        assertEquals(2, items.size());
        assertEquals(1, items.get(0).type);
        assertEquals("Bad App", items.get(0).title);
        // The second row is unchecked, so resolving acts only on the app. The app is removed
        // through an uninstall request started for result, not deleted directly.
        clickChild(scan, items.get(1), true);
        scan.findViewById(R.id.button_full_scan).performClick();
        Intent uninstall = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.bad", uninstall.getDataString());

        // The package and its APK are removed before the result arrives, as a finished uninstall
        // would leave them. On RESULT_OK the list is rebuilt without the app, leaving one type 4
        // row.
        shadowOf(scan.getPackageManager()).removePackage("com.example.bad");
        apk.delete();
        shadowOf(scan).receiveResult(uninstall, android.app.Activity.RESULT_OK, null);
        items = results(scan);
        assertEquals(1, items.size());
        assertEquals(4, items.get(0).type);
    }
}
