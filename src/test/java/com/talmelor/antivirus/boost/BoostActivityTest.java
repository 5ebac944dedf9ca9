/*
 * Drives the boost screen under Robolectric against a helper from HostSupport.useBoostHelper,
 * which reports 4000M total and 1000M available memory and records the argument it receives in a
 * file. The boost helper clicks the boost button and pumps the main looper until the freed label
 * fills, so results posted from background work arrive first. The tests then check the memory
 * labels, the helper's argument, the progress view, the rate counter in preferences and the
 * intents the screen starts.
 */
package com.talmelor.antivirus.boost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.talmelor.antivirus.HostSupport;
import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.dialog.ComDialogFormat;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.boost.activity.BoostActivity;
import com.talmelor.antivirus.boost.view.CircleProgress;
import com.talmelor.antivirus.deepclean.activity.DeepCleanActivity;
import com.talmelor.antivirus.gameboost.activity.GameBoostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BoostActivityTest {

    private File argFile;

    @Before
    public void setUp() throws Exception {
        // Prepared fresh before each test so every run sees the same memory figures; the returned
        // file receives what the screen passes to the helper.
        argFile = HostSupport.useBoostHelper(4000, 1000);
    }

    private BoostActivity boost() throws Exception {
        BoostActivity boost = Robolectric.buildActivity(BoostActivity.class).setup().get();
        boost.findViewById(R.id.button_boost).performClick();
        TextView freed = (TextView) boost.findViewById(R.id.text_free_mem);
        // Polls at most 200 times 50 ms, ten seconds, until the freed text is non-empty, idling
        // the main looper each pass so posted updates land; if it never fills, the method still
        // returns and the caller's assertions fail.
        for (int i = 0; i < 200 && freed.length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return boost;
    }

    @Test
    public void boostRunsTheHelperShowsFreedMemoryAndAsksForARatingOnTheThirdBoost() throws Exception {
        // Starting at 2 makes this boost the third, which raises the counter to 3, the count at
        // which the rating dialog is expected.
        AppUtils.setPreferences(RuntimeEnvironment.getApplication(), "RATE_CNT", 2);
        BoostActivity boost = boost();
        assertEquals("Total: 4000M", ((TextView) boost.findViewById(R.id.text_total_mem)).getText().toString());
        assertEquals("Available: 1000M", ((TextView) boost.findViewById(R.id.text_avali_mem)).getText().toString());
        assertEquals("800", new String(Files.readAllBytes(argFile.toPath())).trim());
        assertEquals("Freed 0B", ((TextView) boost.findViewById(R.id.text_free_mem)).getText().toString());
        // Advances the main looper two seconds so the progress animation can finish; 75 matches
        // the used share, (4000 - 1000) / 4000 = 75%.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(75, ((CircleProgress) boost.findViewById(R.id.progress_view)).getProgress());
        assertEquals(3, AppUtils.getPreferences(boost, "RATE_CNT", 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ComDialogFormat && dialog.isShowing());
        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals("market://details?id=com.talmelor.antivirus", shadowOf(boost).getNextStartedActivity().getDataString());

        // Clears the dialog record and the argument file and resets the counter to 2, so the only
        // difference from the first run is IS_FIRST_RATE set to true, under which a third boost
        // must show no dialog.
        ShadowDialog.reset();
        argFile.delete();
        AppUtils.setPreferences(boost, "RATE_CNT", 2);
        AppUtils.setPreferences(boost, "IS_FIRST_RATE", true);
        boost();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rowsOpenGameBoostDeepCleanAndAppLock() {
        // No boost here: the rows and the goto link work without waiting for the helper.
        BoostActivity boost = Robolectric.buildActivity(BoostActivity.class).setup().get();
        boost.findViewById(R.id.app_show_item_clean_layout).performClick();
        assertEquals(DeepCleanActivity.class.getName(), shadowOf(boost).getNextStartedActivity().getComponent().getClassName());
        boost.findViewById(R.id.app_show_item_applock_layout).performClick();
        assertEquals("market://details?id=com.cleanmaxdev.applock.lockapps", shadowOf(boost).getNextStartedActivity().getDataString());
        boost.findViewById(R.id.boost_goto_page).performClick();
        Intent next = shadowOf(boost).getNextStartedActivity();
        assertEquals(GameBoostActivity.class.getName(), next.getComponent().getClassName());
        // Opening game boost also finishes this screen, which the other two rows do not check.
        assertTrue(boost.isFinishing());
    }
}
