/*
 * Drives the about screen, the rate prompt, the feature wall, the QR screen and the scan and clean
 * result screens under Robolectric. Each test clicks views and checks which activity, store link
 * or share intent the click starts. The helper started takes the most recent intent an activity
 * launched and reduces it to a class name or a URI string, so one assertEquals covers both kinds.
 * The about test first registers a single ACTION_SEND text/plain handler, because the share dialog
 * lists whatever the package manager resolves. The rating test relies on the rated state left by
 * RateService being read by activities built after it.
 */
package com.talmelor.antivirus.aisecurity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.AboutActivity;
import com.talmelor.antivirus.aisecurity.activity.CleanResultActivity;
import com.talmelor.antivirus.aisecurity.activity.CommentDialogActivity;
import com.talmelor.antivirus.aisecurity.activity.QrcodeActivity;
import com.talmelor.antivirus.aisecurity.activity.ShowWallActivity;
import com.talmelor.antivirus.aisecurity.dialog.ShareSelectDialog;
import com.talmelor.antivirus.aisecurity.service.RateService;
import com.talmelor.antivirus.applock.activity.AppLockActivity;
import com.talmelor.antivirus.boost.activity.BoostActivity;
import com.talmelor.antivirus.browser.activity.BrowserActivity;
import com.talmelor.antivirus.deepclean.activity.DeepCleanActivity;
import com.talmelor.antivirus.scan.activity.SafeActivity;
import com.talmelor.antivirus.wifiscan.activity.WifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutAndRateTest {

    /**
     * Store link expected from both the about screen's rate button and the rate prompt's OK
     * button; it carries the app's own package id.
     */
    private static final String STORE = "market://details?id=com.talmelor.antivirus";

    /**
     * Explicit intents are reported by target class name and implicit ones by their data URI. For
     * example, the rate button yields the market link, while a feature wall tile yields a class
     * name such as the BoostActivity name.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    @Test
    public void aboutShowsTheVersionRatesSharesAndLinksThePolicies() {
        // Made-up app registered with the package manager so the share dialog has exactly one
        // target to list and click.
        ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.Share");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(messenger);
        // The filter must match what the share dialog queries for: the send action, the default
        // category and text/plain. Without it the messenger would not resolve and the list would
        // hold no rows.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType declares a checked exception for malformed types; this fixed type is not
            // expected to throw, so the exception is turned into a test failure instead of being
            // declared.
            throw new AssertionError(e);
        }
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(messenger, filter);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.about_btn_rate).performClick();
        assertEquals(STORE, started(about));
        about.findViewById(R.id.about_privacy_policy).performClick();
        // Only the path ending is checked, so the host of the policy pages is left open.
        assertTrue(started(about).endsWith("/policy/privacy.html"));
        about.findViewById(R.id.about_eula).performClick();
        assertTrue(started(about).endsWith("/policy/eula.html"));

        about.findViewById(R.id.about_btn_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareSelectDialog && dialog.isShowing());
        // The dialog's list is not looked up by id; it is found by walking the dialog window's
        // view tree.
        ListView targets = findList(dialog.getWindow().getDecorView());
        assertEquals(1, targets.getAdapter().getCount());
        // Clicking row 0 must both launch a send intent aimed at the chosen component and dismiss
        // the dialog, as checked below.
        targets.performItemClick(null, 0, 0);
        Intent sent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(messenger, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.talmelor.antivirus"));
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search that returns the first ListView met, or null when the subtree holds none.
     * A ListView is itself a ViewGroup, so it is tested first, which stops the walk there instead
     * of descending into its rows.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void afterRatingTheResultScreensOfferSharing() {
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        // Before any rating, the safe screen offers rating and hides sharing.
        assertEquals(View.VISIBLE, safe.findViewById(R.id.safe_rate).getVisibility());
        assertEquals(View.GONE, safe.findViewById(R.id.safe_share).getVisibility());

        // Running the service's start command once marks the app as rated. A fresh activity is
        // then built because visibility is chosen when the screen is set up, not on later changes.
        Robolectric.buildService(RateService.class).create().startCommand(0, 1);
        safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        assertEquals(View.GONE, safe.findViewById(R.id.safe_rate).getVisibility());
        assertEquals(View.VISIBLE, safe.findViewById(R.id.safe_share).getVisibility());
        CleanResultActivity result = Robolectric.buildActivity(CleanResultActivity.class).setup().get();
        assertEquals(View.VISIBLE, result.findViewById(R.id.share_clean_result).getVisibility());
    }

    @Test
    public void ratePromptFeatureWallAndQrScreenOpenTheirTargets() {
        CommentDialogActivity prompt = Robolectric.buildActivity(CommentDialogActivity.class).setup().get();
        prompt.findViewById(R.id.text_no).performClick();
        assertTrue(prompt.isFinishing());
        // The first prompt is already finishing after No, so a new one is built to test the OK
        // path.
        prompt = Robolectric.buildActivity(CommentDialogActivity.class).setup().get();
        prompt.findViewById(R.id.text_ok).performClick();
        assertEquals(STORE, started(prompt));
        assertTrue(prompt.isFinishing());

        ShowWallActivity wall = Robolectric.buildActivity(ShowWallActivity.class).setup().get();
        // Tiles and expected screens are parallel arrays of five entries; entry i of one must
        // correspond to entry i of the other.
        int[] tiles = { R.id.show_wall_boost, R.id.show_wall_clean, R.id.show_wall_applock, R.id.show_wall_wifi, R.id.show_wall_browser };
        Class<?>[] screens = { BoostActivity.class, DeepCleanActivity.class, AppLockActivity.class, WifiActivity.class, BrowserActivity.class };
        for (int i = 0; i < tiles.length; i++) {
            wall.findViewById(tiles[i]).performClick();
            // Each click's intent is taken right away, so the next iteration sees only its own
            // tile's launch.
            assertEquals(screens[i].getName(), started(wall));
        }
        wall.findViewById(R.id.show_wall_close).performClick();
        assertTrue(wall.isFinishing());

        QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        assertEquals("QR code", ((TextView) qr.findViewById(R.id.text_title)).getText().toString());
        qr.findViewById(R.id.button_back).performClick();
        assertTrue(qr.isFinishing());
    }
}
