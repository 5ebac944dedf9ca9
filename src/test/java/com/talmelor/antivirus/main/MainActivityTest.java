/*
 * Tests the home screen: the state card, which is read from the record database, and the drawer
 * entries and buttons with the screens they start. Records are added through DatabaseManager and
 * then a new activity is built to read them. started reports the next started activity as its
 * class name or, for an intent without a component, as its data string.
 */
package com.talmelor.antivirus.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.service.RateService;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;
import com.talmelor.antivirus.applock.activity.AppLockActivity;
import com.talmelor.antivirus.appmanager.activity.AppManagerActivity;
import com.talmelor.antivirus.boost.activity.BoostActivity;
import com.talmelor.antivirus.browser.activity.BrowserActivity;
import com.talmelor.antivirus.callblocking.activity.CallListActivity;
import com.talmelor.antivirus.clean.activity.CleanScanActivity;
import com.talmelor.antivirus.deepclean.activity.DeepCleanActivity;
import com.talmelor.antivirus.duplicatefiles.DuplicateFileActivity;
import com.talmelor.antivirus.gameboost.activity.GameBoostActivity;
import com.talmelor.antivirus.main.activity.MainActivity;
import com.talmelor.antivirus.main.struct.MenuItem;
import com.talmelor.antivirus.scan.activity.ScanVirusActivity;
import com.talmelor.antivirus.setting.activity.SetsActivity;
import com.talmelor.antivirus.wifiscan.activity.WifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds a record that has only a package name and the black verdict.
     */
    private static ScanItem black(String packageName) {
        ScanItem item = new ScanItem();
        item.packageName = packageName;
        item.safeType = "black";
        return item;
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Explicit intents are compared by class name; the Rate entry's intent has no component, so
     * its data string is used instead.
     */
    private static String started(MainActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    @Test
    public void stateCardSaysNeverScannedThenCountsBlackRecordsThatAreNotIgnored() {
        // With no records, the card reads as Suspicious and never scanned, with the center text in
        // color 0xfffc9551.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Suspicious", text(home, R.id.text_state));
        assertEquals("Never scanned", text(home, R.id.text_state_description));
        assertEquals(0xfffc9551, ((TextView) home.findViewById(R.id.text_button_center)).getCurrentTextColor());

        DatabaseManager db = DatabaseManager.getInstance();
        // Package b is added, ignored, then added again, yet only one risk is counted. So an
        // ignored package stays out of the count even when a new black record arrives for it.
        db.recordDao.add(black("com.example.a"));
        db.recordDao.add(black("com.example.b"));
        db.recordDao.addIgnored(black("com.example.b"));
        db.recordDao.add(black("com.example.b"));
        // A new activity is built so the card reads the updated records.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Danger", text(home, R.id.text_state));
        assertEquals("1 risks", text(home, R.id.text_state_description));
        assertEquals(0xffe13f3f, ((TextView) home.findViewById(R.id.text_button_center)).getCurrentTextColor());
    }

    @Test
    public void menuOpensTheDrawerAndEachEntryAndButtonOpensItsScreen() {
        // Services started on launch are drained next, so the RateService check below sees only
        // the service the Rate entry starts.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(home).getNextStartedService() != null) ;
        home.findViewById(R.id.layout_menu).performClick();
        // The drawer opens by animation, so the test idles the looper, runs computeScroll to
        // settle the drawer's position, and idles again before checking it is open.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DrawerLayout drawerLayout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        drawerLayout.computeScroll();
        ShadowLooper.idleMainLooper();
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));

        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        String[] labels = { "App manager", "Call blocking", "Game boost", "App lock", "Safe browsing",
                "Deep clean", "Duplicate files", "Settings", "Rate" };
        Class<?>[] screens = { AppManagerActivity.class, CallListActivity.class, GameBoostActivity.class,
                AppLockActivity.class, BrowserActivity.class, DeepCleanActivity.class, DuplicateFileActivity.class,
                SetsActivity.class };
        // The adapter has one extra item before the entries, so entry i sits at position i + 1.
        // The 9 labels therefore give 10 items.
        assertEquals(labels.length + 1, drawer.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((MenuItem) drawer.getAdapter().getItem(i + 1)).text);
            drawer.performItemClick(null, i + 1, i + 1);
            String target = started(home);
            // The first eight entries open activities. The ninth, Rate, sends an intent whose data
            // ends with the app's id and also starts RateService.
            if (i < screens.length) {
                assertEquals(screens[i].getName(), target);
            } else {
                assertTrue(target, target.endsWith("id=com.talmelor.antivirus"));
                assertEquals(RateService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
            }
        }

        // Each home button opens the screen at the same index in targets.
        int[] buttons = { R.id.image_scan, R.id.layout_boost, R.id.layout_clean, R.id.layout_wifi };
        Class<?>[] targets = { ScanVirusActivity.class, BoostActivity.class, CleanScanActivity.class, WifiActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(targets[i].getName(), started(home));
        }
    }
}
