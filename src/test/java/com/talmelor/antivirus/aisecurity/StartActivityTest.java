/*
 * Walks the first-run screen. Its policy links open web pages, and Start records that the first
 * run is over, opens the home screen, finishes and pins one shortcut to the boost screen. A second
 * launch in the same test reads that preference and skips straight to home, finishing at once. The
 * two halves must therefore run in this order.
 */
package com.talmelor.antivirus.aisecurity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.Button;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.StartActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.boost.activity.BoostActivity;
import com.talmelor.antivirus.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstRunStartsHomeAndAsksForTheBoostShortcutThenLaterRunsSkipTheScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("Start", ((Button) start.findViewById(R.id.button_start)).getText().toString());
        assertFalse(start.isFinishing());

        start.findViewById(R.id.start_privacy_policy).performClick();
        Intent privacy = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().endsWith("/policy/privacy.html"));
        start.findViewById(R.id.start_eula).performClick();
        assertTrue(shadowOf(start).getNextStartedActivity().getDataString().endsWith("/policy/eula.html"));

        start.findViewById(R.id.button_start).performClick();
        // The preference, read with default true, must now be false; this is what makes the later
        // launch skip the screen.
        assertFalse(AppUtils.getPreferences(start, "SETTING_IS_FIRST", true));
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        // Exactly one pinned shortcut is expected, and it targets BoostActivity.
        List<ShortcutInfo> pinned = start.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(BoostActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());

        // Built in the same test so the stored preference carries over to this launch.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
