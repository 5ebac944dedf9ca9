/*
 * Robolectric tests of the settings screens. They cover the SetsActivity list, whose switch rows
 * flip a preference and their icon, whose two shortcut rows pin shortcuts, and whose other rows
 * open screens. They also cover the notification screen with its style dialog and Wi-Fi switch,
 * and the language list, which stores the chosen index and restarts MainActivity. The helpers
 * inflate rows from the adapter and fire item clicks through the ListView, so the activity's
 * position-based click handling runs as it would on a real tap.
 */
package com.talmelor.antivirus.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.AboutActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.boost.activity.BoostActivity;
import com.talmelor.antivirus.clean.activity.CleanScanActivity;
import com.talmelor.antivirus.main.activity.MainActivity;
import com.talmelor.antivirus.scan.activity.IgnorelistActivity;
import com.talmelor.antivirus.setting.activity.LanguageActivity;
import com.talmelor.antivirus.setting.activity.NotificationActivity;
import com.talmelor.antivirus.setting.activity.NotificationDialogActivity;
import com.talmelor.antivirus.setting.activity.SetsActivity;
import com.talmelor.antivirus.setting.model.LanguageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An intent without a component, such as the market link, is compared by its data string;
        // all others are compared by class name. Each call takes one intent off the queue.
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    private static int switchIcon(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // getCreatedFromResId tells which drawable resource the switch image's background was made
        // from.
        return shadowOf(row.findViewById(R.id.lv_sets_img).getBackground()).getCreatedFromResId();
    }

    private static void click(ListView list, int position) {
        // The position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void switchesFlipTheirPreferenceAndIconAndRowsOpenTheirScreens() {
        SetsActivity sets = Robolectric.buildActivity(SetsActivity.class).setup().get();
        ListView list = (ListView) sets.findViewById(R.id.lv_sets_content);
        // Positions of the switch rows, matched by index with the preference keys below. Every
        // switch starts on, and one click must store false and show the off icon.
        int[] switches = { 1, 4, 9, 10, 11 };
        String[] keys = { "SETTING_REAL_TIME_PROTECTION", "SETTING_AUTO_CLEAN_SWITCH", "SETTING_BROWER_HISTORY",
                "SETTING_SEARCH_HISTORY", "SETTING_CLIPBOARD" };
        for (int i = 0; i < switches.length; i++) {
            assertEquals(R.drawable.settings_btn_on, switchIcon(list, switches[i]));
            click(list, switches[i]);
            // The default is true, so a key that was never written fails the check.
            assertFalse(AppUtils.getPreferences(sets, keys[i], true));
            assertEquals(R.drawable.settings_btn_off, switchIcon(list, switches[i]));
        }

        click(list, 6);
        // Rows 6 and 7 each pin a shortcut and show a toast.
        assertEquals("Create Boost shortcut", ShadowToast.getTextOfLatestToast());
        click(list, 7);
        assertEquals("Create Junk clean shortcut", ShadowToast.getTextOfLatestToast());
        ShortcutManager shortcuts = sets.getSystemService(ShortcutManager.class);
        // The test expects the pinned shortcuts in the order they were created: Boost first, then
        // Junk clean.
        assertEquals(BoostActivity.class.getName(), shortcuts.getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
        assertEquals(CleanScanActivity.class.getName(), shortcuts.getPinnedShortcuts().get(1).getIntent().getComponent().getClassName());

        // Rows matched by index with the target each one opens; row 15 opens the market link,
        // which started() compares by data string.
        int[] rows = { 2, 13, 14, 15, 16 };
        String[] targets = { IgnorelistActivity.class.getName(), NotificationActivity.class.getName(),
                LanguageActivity.class.getName(), "market://details?id=com.talmelor.antivirus", AboutActivity.class.getName() };
        for (int i = 0; i < rows.length; i++) {
            click(list, rows[i]);
            assertEquals(targets[i], started(sets));
        }
    }

    @Test
    public void notificationScreenPicksTheStyleAndFlipsTheWifiSwitch() {
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TextView style = (TextView) screen.findViewById(R.id.notification_style_name);
        assertEquals("Light", style.getText().toString());
        screen.findViewById(R.id.notification_style).performClick();
        // The style row opens the dialog for a result, so it is read from the for-result queue.
        Intent dialogIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(NotificationDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        NotificationDialogActivity dialog = Robolectric.buildActivity(NotificationDialogActivity.class, dialogIntent).setup().get();
        // The dialog opens with Light checked, matching the label shown.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_light)).isChecked());
        // Picking Dark closes the dialog straight away.
        dialog.findViewById(R.id.radio_dark).performClick();
        assertTrue(dialog.isFinishing());
        // The result comes back as RESULT_CANCELED with no data, yet the label must read Dark, so
        // the screen's update does not depend on the result's data.
        shadowOf(screen).receiveResult(dialogIntent, Activity.RESULT_CANCELED, null);
        assertEquals("Dark", style.getText().toString());

        screen.findViewById(R.id.notification_wifi).performClick();
        // The default is false, so only a stored true passes; the check after the second click
        // uses true as its default for the same reason.
        assertTrue(AppUtils.getPreferences(screen, "NOTIFICATION_WIFI_IS_OPEN", false));
        assertEquals(R.drawable.settings_btn_on,
                shadowOf(((android.widget.ImageView) screen.findViewById(R.id.notification_wifi_btn)).getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.notification_wifi).performClick();
        assertFalse(AppUtils.getPreferences(screen, "NOTIFICATION_WIFI_IS_OPEN", true));
    }

    @Test
    public void languageTapStoresAppliesAndRestartsHomeInThatLanguage() {
        // Stored before the screen is built, so the list's first selection is read from it.
        AppUtils.setPreferences(org.robolectric.RuntimeEnvironment.getApplication(), "LANGUAGE_SELECTED", 1);
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_language);
        assertEquals(20, list.getAdapter().getCount());
        assertTrue(((LanguageItem) list.getAdapter().getItem(1)).selected);
        assertFalse(((LanguageItem) list.getAdapter().getItem(3)).selected);

        click(list, 3);
        // The stored value is the tapped row's position, 3.
        assertEquals(3, AppUtils.getPreferences(screen, "LANGUAGE_SELECTED", 0));
        assertTrue(((LanguageItem) list.getAdapter().getItem(3)).selected);
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Masking tests only the CLEAR_TASK bit, whatever other flags the restart intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The home screen built from the restart intent must use German, the language at row 3.
        assertEquals("de", home.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Row 0 makes the home screen follow the system locale again, so it is compared with
        // Resources.getSystem().
        click(list, 0);
        home = Robolectric.buildActivity(MainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(android.content.res.Resources.getSystem().getConfiguration().getLocales().get(0),
                home.getResources().getConfiguration().getLocales().get(0));
    }
}
