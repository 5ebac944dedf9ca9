/*
 * Tests the call blocker list, the handling of ringing calls, the app-lock launcher and the
 * anti-ransomware list of device administrators. Numbers go in through the add helper and are read
 * back from fresh screens, so each check shows what was saved, not what one screen holds. A
 * ringing call reaches the app as a phone-state broadcast through HostSupport.deliver, and a
 * shadow of the system call service counts endCall, so ring can tell whether the app ended the
 * call. The blocking test then reads the saved count, the posted notification and the count label.
 */
package com.talmelor.antivirus.callblocking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.HostSupport;
import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.ansomware.activity.AntiRansomWareActivity;
import com.talmelor.antivirus.applock.activity.AppLockActivity;
import com.talmelor.antivirus.callblocking.activity.CallListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallBlockingAndLockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void add(CallListActivity screen, String number) {
        ((EditText) screen.findViewById(R.id.call_number)).setText(number);
        screen.findViewById(R.id.call_add).performClick();
    }

    @Test
    public void blockedNumbersAreAddedKeptAndRemoved() {
        CallListActivity screen = Robolectric.buildActivity(CallListActivity.class).setup().get();
        // Whitespace alone is refused with a toast and nothing is added.
        add(screen, "  ");
        assertEquals("Enter a phone number", ShadowToast.getTextOfLatestToast());
        add(screen, "+1 555 0100");
        // Read from a second screen, so the number must have been stored, with its spaces and plus
        // sign kept as typed.
        ListView list = (ListView) Robolectric.buildActivity(CallListActivity.class).setup().get().findViewById(R.id.call_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("+1 555 0100", list.getAdapter().getItem(0));
        // Builds a row view and clicks its remove control; the change must reach both the adapter
        // and the stored list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.white_remove).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(CallListActivity.getBlockedNumbers(app).isEmpty());
    }

    /** The host's part: the system's call service, which counts the calls it ends. */
    @Implements(TelecomManager.class)
    public static class ShadowCallService {
        /**
         * Static, so it carries over between calls; ring compares against the value before
         * delivery rather than zero.
         */
        static int ended;

        @Implementation
        protected boolean endCall() {
            ended++;
            return true;
        }
    }

    /** Delivers a ringing call from the number; returns whether the call is still going. */
    private boolean ring(String number) throws Exception {
        int before = ShadowCallService.ended;
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        HostSupport.deliver(ringing);
        // True when endCall was not called during delivery, meaning the call still rings.
        return ShadowCallService.ended == before;
    }

    @Test
    @Config(shadows = ShadowCallService.class)
    public void ringingCallFromABlockedNumberIsEndedCountedAndTold() throws Exception {
        CallListActivity screen = Robolectric.buildActivity(CallListActivity.class).setup().get();
        add(screen, "5550100");
        // Blocking is still off, so even a listed number rings through.
        assertTrue(ring("5550100"));
        screen.findViewById(R.id.call_switch).performClick();
        // With the switch on an unlisted number rings, while 555-0100 is ended although 5550100
        // was stored, so matching ignores the dash.
        assertTrue(ring("5550199"));
        assertFalse(ring("555-0100"));
        // The one ended call is counted once, posts the phone-block notification and shows on a
        // fresh screen's label.
        assertEquals(1, AppUtils.getPreferences(app, "CALL_BLOCKING_COUNT", 0));
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AppConstants.NOTIFICATION_PHONE_BLOCK));
        assertEquals("Calls blocked: 1", ((TextView) Robolectric.buildActivity(CallListActivity.class).setup().get()
                .findViewById(R.id.call_count)).getText().toString());
    }

    @Test
    public void appLockOpensTheCompanionAppOrItsStorePage() throws Exception {
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        lock.findViewById(R.id.app_lock_open).performClick();
        // With the companion app absent the button opens its store page; once the package and a
        // launcher activity exist, the same button starts that activity.
        assertEquals("market://details?id=" + AppConstants.PackageNameApplock, shadowOf(lock).getNextStartedActivity().getDataString());
        HostSupport.installApp(AppConstants.PackageNameApplock, "App lock", "lock");
        ComponentName main = HostSupport.addLauncher(AppConstants.PackageNameApplock);
        lock.findViewById(R.id.app_lock_open).performClick();
        assertEquals(main, shadowOf(lock).getNextStartedActivity().getComponent());
    }

    @Test
    public void antiRansomwareListsDeviceAdministratorsWithTheirDetails() throws Exception {
        AntiRansomWareActivity screen = Robolectric.buildActivity(AntiRansomWareActivity.class).setup().get();
        // No active administrator yet, so the summary reports none.
        assertEquals("No app that can lock your phone was found", ((TextView) screen.findViewById(R.id.ransom_summary)).getText().toString());

        HostSupport.installApp("com.example.locker", "Locker", "locker");
        // Makes the installed package an active device administrator; a fresh screen is built
        // because the list is filled during setup.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName("com.example.locker", "com.example.locker.Admin"));
        screen = Robolectric.buildActivity(AntiRansomWareActivity.class).setup().get();
        LinearLayout list = (LinearLayout) screen.findViewById(R.id.ransom_list);
        assertEquals(1, list.getChildCount());
        assertEquals("Locker", ((TextView) list.getChildAt(0).findViewById(R.id.am_preinstalled_item_name)).getText().toString());
        // The row's disable control opens the system details page for that package.
        list.getChildAt(0).findViewById(R.id.am_preinstalled_item_disable).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.locker", details.getDataString());
    }
}
