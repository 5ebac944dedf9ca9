/*
 * Robolectric tests that run the virus scan from start to end and check what it leaves behind.
 * Each test sets up fake apps through HostSupport and, where needed, a cloud that answers each app
 * by AppUtils.getStringMd5 of a string plus a verdict. It then runs ScanVirusActivity through
 * scan() and follows the intent it started to DangerActivity or SafeActivity. From there it checks
 * list rows, recordDao entries, preferences and the home screen's state line, which homeState()
 * reads. The cloud handle sits in a field so tearDown stops it even when an assertion fails first.
 */
package com.talmelor.antivirus.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.HostSupport;
import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.receiver.AlarmReceiver;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.main.activity.MainActivity;
import com.talmelor.antivirus.scan.activity.DangerActivity;
import com.talmelor.antivirus.scan.activity.IgnorelistActivity;
import com.talmelor.antivirus.scan.activity.SafeActivity;
import com.talmelor.antivirus.scan.activity.ScanVirusActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScanVirusTest {

    /**
     * Set only by tests that start a cloud; a test that stops it early must set it to null so
     * tearDown does not stop it a second time.
     */
    private HostSupport cloud;

    @After
    public void tearDown() {
        // The clipboard and alarm tests never start a cloud, so the field can still be null here.
        if (cloud != null) cloud.stop();
    }

    /** Runs the virus scan to its end and returns the screen it opened. */
    private static Intent scan() throws Exception {
        // setup() drives the activity through create, start and resume, which starts the scan;
        // HostSupport.waitForFinish then waits for it.
        ScanVirusActivity scan = Robolectric.buildActivity(ScanVirusActivity.class).setup().get();
        HostSupport.waitForFinish(scan);
        assertTrue(scan.isFinishing());
        // getNextStartedActivity takes the intent off the shadow's queue, so each call of scan()
        // sees only the screen that this run opened.
        return shadowOf(scan).getNextStartedActivity();
    }

    private static String homeState() {
        // A fresh MainActivity is built on every call, so the text reflects the stored state at
        // that moment, for example "Danger / 1 risks".
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((TextView) home.findViewById(R.id.text_state)).getText() + " / "
                + ((TextView) home.findViewById(R.id.text_state_description)).getText();
    }

    private static DangerActivity threatList(Intent intent) {
        // Checking the target first makes a scan that opened SafeActivity fail here with a clear
        // message instead of inside buildActivity.
        assertEquals(DangerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DangerActivity.class, intent).setup().get();
    }

    private static TextView rowText(ListView list, int position, int id) {
        // The adapter inflates a fresh row (convertView null) that is not the one on screen. The
        // tests click buttons on such rows and expect the list's data to change, so the row
        // listeners must act through the adapter.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void blackAppIsListedWithItsVirusNameAndTurnsHomeRed() throws Exception {
        HostSupport.installApp("com.example.bad", "Bad App", "bad");
        HostSupport.installApp("com.example.good", "Good App", "good");
        // Verdict 2 is given to the string passed for the app expected to be flagged and 1 to the
        // one expected clean; lines end with a newline, one app per line.
        cloud = HostSupport.startCloud(AppUtils.getStringMd5("bad") + " 2\n" + AppUtils.getStringMd5("good") + " 1\n");

        DangerActivity danger = threatList(scan());
        ListView list = (ListView) danger.findViewById(R.id.listview_danger);
        // Only the app given verdict 2 is listed; Good App, answered with 1, is left out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bad App", rowText(list, 0, R.id.text_label).getText().toString());
        // Only the prefix of the virus name is checked.
        assertTrue(rowText(list, 0, R.id.text_virus_name).getText().toString().startsWith("Trojan.Android.hbagent."));
        // The clean app's answer is stored as a record whose safeType is "white".
        assertEquals("white", DatabaseManager.getInstance().recordDao.query("white").get(0).safeType);
        assertEquals("Danger / 1 risks", homeState());
        // The default passed is true, so the check fails unless the scan wrote false under
        // SETTING_IS_FIRST_SCAN.
        assertFalse(AppUtils.getPreferences(danger, "SETTING_IS_FIRST_SCAN", true));
    }

    @Test
    public void cleanScanOpensTheSafeScreenAndEndsEvenWithoutTheCloud() throws Exception {
        HostSupport.installApp("com.example.good", "Good App", "good");
        cloud = HostSupport.startCloud(AppUtils.getStringMd5("good") + " 1\n");
        Intent next = scan();
        assertEquals(SafeActivity.class.getName(), next.getComponent().getClassName());
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class, next).setup().get();
        int apps = safe.getPackageManager().getInstalledApplications(0).size();
        // The count shown is compared with the package manager's own count of installed
        // applications.
        assertEquals(String.valueOf(apps), ((TextView) safe.findViewById(R.id.installed_app_count)).getText().toString());
        assertEquals("Safe / Your device is protected", homeState());

        cloud.stop();
        cloud = null;
        // With no cloud answering, the scan still ends and still opens SafeActivity.
        assertEquals(SafeActivity.class.getName(), scan().getComponent().getClassName());
        // An app the cloud never judged is stored with safeType "unknown".
        assertEquals("unknown", DatabaseManager.getInstance().recordDao.query("unknown").get(0).safeType);
    }

    @Test
    public void ignoreAndUninstallTakeTheAppOffTheListAndTheIgnoreListGivesItBack() throws Exception {
        File badApk = HostSupport.installApp("com.example.bad", "Bad App", "bad");
        HostSupport.installApp("com.example.worse", "Worse App", "worse");
        cloud = HostSupport.startCloud(AppUtils.getStringMd5("bad") + " 2\n" + AppUtils.getStringMd5("worse") + " 2\n");
        DangerActivity danger = threatList(scan());
        ListView list = (ListView) danger.findViewById(R.id.listview_danger);
        assertEquals(2, list.getAdapter().getCount());
        // The test does not fix the adapter's order, so it finds the row index of Bad App before
        // clicking.
        int bad = "Bad App".equals(((ScanItem) list.getAdapter().getItem(0)).label) ? 0 : 1;

        // Ignoring removes the row from the open list at once, and the home count drops from 2 to
        // 1 without a rescan.
        rowText(list, bad, R.id.danger_ignore).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Danger / 1 risks", homeState());
        // The rescan's result is not used; it checks that the ignored app stays ignored and that
        // only one black record is kept.
        scan();
        assertEquals(1, DatabaseManager.getInstance().recordDao.query("black").size());
        assertTrue(DatabaseManager.getInstance().recordDao.isIgnored("com.example.bad"));
        IgnorelistActivity ignored = Robolectric.buildActivity(IgnorelistActivity.class).setup().get();
        ListView ignoreList = (ListView) ignored.findViewById(R.id.listview_ignore);
        assertEquals("Bad App", rowText(ignoreList, 0, R.id.text_label).getText().toString());
        // Removing the entry from the ignore list empties it, and the home state goes back to 2
        // risks without a new scan.
        ignoreList.getAdapter().getView(0, null, ignoreList).findViewById(R.id.image_delete).performClick();
        assertEquals(0, ignoreList.getAdapter().getCount());
        assertEquals("Danger / 2 risks", homeState());

        // Built without an intent, so the list comes from stored results; the controller is kept
        // for the pause and resume at the end.
        ActivityController<DangerActivity> controller = Robolectric.buildActivity(DangerActivity.class).setup();
        DangerActivity again = controller.get();
        list = (ListView) again.findViewById(R.id.listview_danger);
        // This is a new activity with its own adapter, so Bad App's index is looked up again.
        bad = "Bad App".equals(((ScanItem) list.getAdapter().getItem(0)).label) ? 0 : 1;
        rowText(list, bad, R.id.danger_action).performClick();
        // The uninstall button only asks the system to delete the package through ACTION_DELETE
        // with a package: URI; the test carries out the removal itself.
        Intent uninstall = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.bad", uninstall.getDataString());
        shadowOf(again.getPackageManager()).removePackage("com.example.bad");
        // Both the package entry and the APK file that installApp returned are removed, so that it
        // looks uninstalled.
        badApk.delete();
        // Pausing and resuming makes the activity refresh the same ListView, which then drops the
        // uninstalled app and keeps Worse App.
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Worse App", ((ScanItem) list.getAdapter().getItem(0)).label);
    }

    @Test
    public void clipboardCountsAsAPrivacyItemOnlyWhileItsSwitchIsOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // No apps and no cloud are set up here, so the clip is the only risk the scan can find.
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "secret"));
        DangerActivity danger = threatList(scan());
        assertEquals("Suspicious / 1 risks", homeState());
        ListView list = (ListView) danger.findViewById(R.id.listview_danger);
        assertEquals(AppConstants.SUSPICIOUS_CLIPBOARD, rowText(list, 0, R.id.text_label).getText().toString());
        // The action button clears the clipboard and closes the danger screen.
        rowText(list, 0, R.id.danger_action).performClick();
        assertFalse(clipboard.hasPrimaryClip());
        assertTrue(danger.isFinishing());

        clipboard.setPrimaryClip(ClipData.newPlainText("note", "secret"));
        // With SETTING_CLIPBOARD off, the same clip no longer counts and the scan ends on
        // SafeActivity.
        AppUtils.setPreferences(app, "SETTING_CLIPBOARD", false);
        assertEquals(SafeActivity.class.getName(), scan().getComponent().getClassName());
    }

    @Test
    public void reminderAlarmPostsANotificationThatOpensTheScan() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // onReceive is called directly; no alarm is scheduled.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AppConstants.NOTIFICATION_ALARM);
        assertNotNull(notification);
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ScanVirusActivity.class.getName(), opened.getComponent().getClassName());
    }
}
