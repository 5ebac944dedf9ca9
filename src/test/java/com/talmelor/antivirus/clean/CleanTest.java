/*
 * Covers junk cleaning, deep cleaning and the result screen both lead to. Files of known sizes are
 * written under a test external storage root, and because scans run in the background, waitFor and
 * similar loops pump the main looper for up to ten seconds until the screen is ready. After a
 * clean, the result helper takes the next started intent and builds the result screen from it, so
 * the freed size arrives in its extras. The result screen also reports to a local cloud and shows
 * a message from it; tearDown stops that cloud whenever a test started one.
 */
package com.talmelor.antivirus.clean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.HostSupport;
import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.CleanResultActivity;
import com.talmelor.antivirus.aisecurity.dialog.ComDialogFormat;
import com.talmelor.antivirus.clean.activity.CleanScanActivity;
import com.talmelor.antivirus.deepclean.activity.DeepCleanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CleanTest {

    private HostSupport cloud;

    @After
    public void tearDown() {
        // Only the report test starts a cloud, so the field is null elsewhere.
        if (cloud != null) cloud.stop();
    }

    /** Runs the main looper until the view shows, for at most ten seconds. */
    private static void waitFor(Activity activity, int id, boolean enabled) throws InterruptedException {
        // Polls until the enabled state equals the wanted one; on timeout it returns anyway and
        // the next assertion fails.
        for (int i = 0; i < 200 && activity.findViewById(id).isEnabled() != enabled; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static CleanResultActivity result(Activity clean) {
        // Fails unless the next started activity is the result screen; building it with that
        // intent hands over the freed size.
        Intent intent = shadowOf(clean).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CleanResultActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void junkCleanListsTempFilesAndCachesAndFreesThem() throws Exception {
        File root = HostSupport.useExternalStorage();
        File tmp = HostSupport.writeFile(root, "a.tmp", 1000);
        File log = HostSupport.writeFile(root, "logs/b.log", 2000);
        File cache = HostSupport.writeFile(root, "Android/data/com.talmelor.antivirus/cache/c.bin", 3000);
        // notes.txt is not junk and must survive; the other three, 1000 + 2000 + 3000 = 6000
        // bytes, are listed, and 6000 / 1024 = 5.86 shows as 5.9KB.
        File keep = HostSupport.writeFile(root, "notes.txt", 500);
        CleanScanActivity clean = Robolectric.buildActivity(CleanScanActivity.class).setup().get();
        waitFor(clean, R.id.clean_button, true);
        assertEquals(3, ((ListView) clean.findViewById(R.id.clean_list)).getAdapter().getCount());
        assertEquals("Junk: 5.9KB", text(clean, R.id.clean_total));

        clean.findViewById(R.id.clean_button).performClick();
        assertFalse(tmp.exists() || log.exists() || cache.exists());
        // Only the files go: the cache directory itself stays.
        assertTrue(keep.exists() && cache.getParentFile().exists());
        CleanResultActivity result = result(clean);
        assertEquals("5.9", text(result, R.id.freed_storage));
        assertEquals("KB", text(result, R.id.freed_storage_unit));
        // After a junk clean the result offers the deep clean link, which a deep clean result
        // hides.
        assertEquals(View.VISIBLE, result.findViewById(R.id.linear_dclean_go).getVisibility());

        clean = Robolectric.buildActivity(CleanScanActivity.class).setup().get();
        waitFor(clean, R.id.clean_button, true);
        clean.findViewById(R.id.clean_button).performClick();
        // A second scan finds nothing, and freeing zero bytes reports All cleaned instead of a
        // size.
        assertEquals("All cleaned", text(result(clean), R.id.freed_storage));
    }

    @Test
    public void deepCleanDeletesOnlyTheCheckedFiles() throws Exception {
        File root = HostSupport.useExternalStorage();
        File thumb = HostSupport.writeFile(root, "DCIM/.thumbnails/t1.jpg", 1024);
        File first = HostSupport.writeFile(root, "Download/a.apk", 2048);
        File second = HostSupport.writeFile(root, "Download/b.apk", 4096);
        DeepCleanActivity deep = Robolectric.buildActivity(DeepCleanActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) deep.findViewById(R.id.deep_clean_list);
        // The adapter is set only when the background scan is done; polls up to ten seconds.
        for (int i = 0; i < 200 && list.getExpandableListAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Group 0 holds the thumbnail, group 1 the two downloaded packages.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
        // Child order in the group is not fixed, so the index of b.apk is looked up before it is
        // unchecked.
        int keep = ((File) list.getExpandableListAdapter().getChild(1, 0)).getName().equals("b.apk") ? 0 : 1;
        View row = list.getExpandableListAdapter().getChildView(1, keep, false, null, list);
        ((View) row.findViewById(R.id.fs_child_select).getParent()).performClick();

        deep.findViewById(R.id.deep_clean_button).performClick();
        assertFalse(thumb.exists() || first.exists());
        assertTrue(second.exists());
        CleanResultActivity result = result(deep);
        // 1024 + 2048 = 3072 bytes freed, shown as 3.0 KB.
        assertEquals("3.0", text(result, R.id.freed_storage));
        assertEquals(View.GONE, result.findViewById(R.id.linear_dclean_go).getVisibility());
    }

    @Test
    public void resultReportsToTheCloudAndShowsItsMessage() throws Exception {
        cloud = HostSupport.startCloud("");
        // A message line gives the kind, then the link, then the text; this one targets the clean
        // result.
        cloud.write("messages.txt", "clean https://example.org/tips Free more space every week\n");
        // 1000 blocks with 600 free; the expected after value 1638400 is 400 used blocks of 4096
        // bytes, and before adds the 8192 freed bytes, 1646592.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 600);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CleanResultActivity.class);
        intent.putExtra("INTENT_STORAGE_FREED", 8192L);
        CleanResultActivity result = Robolectric.buildActivity(CleanResultActivity.class, intent).setup().get();
        // Waits up to ten seconds for the cloud message dialog, by which time the report has been
        // sent, so its first entry is read.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        String report = cloud.server.reports().get(0);
        assertTrue(report, report.contains("\"type\":\"clean\"") && report.contains("\"before\":\"1646592\"")
                && report.contains("\"after\":\"1638400\""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ComDialogFormat && dialog.isShowing());
        assertEquals("Free more space every week", ((TextView) dialog.findViewById(R.id.rate_message)).getText().toString());
        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals("https://example.org/tips", shadowOf(result).getNextStartedActivity().getDataString());
    }

    @Test
    public void resultNoSendsASuggestionMailAndTheRateCardOpensTheStore() {
        CleanResultActivity result = Robolectric.buildActivity(CleanResultActivity.class).setup().get();
        // Answering no sends a suggestion mail whose subject names the app and its version.
        result.findViewById(R.id.text_no).performClick();
        Intent mail = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@vendor.example", mail.getDataString());
        assertEquals("Suggestion for Talmelor Antivirus 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A fresh screen for the other answer; yes opens the app's own store page.
        result = Robolectric.buildActivity(CleanResultActivity.class).setup().get();
        result.findViewById(R.id.text_yes).performClick();
        assertEquals("market://details?id=com.talmelor.antivirus", shadowOf(result).getNextStartedActivity().getDataString());
    }
}
