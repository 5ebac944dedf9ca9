/*
 * Tests the notification bar service, the Wi-Fi security screen and the Wi-Fi connection
 * notification. connectWifi sets up a connected network with a given SSID and capability string in
 * the shadow connectivity and Wi-Fi managers. posted and ongoingView read what NotificationManager
 * currently holds. Tests drive settings screens, the app start screen and broadcasts, then check
 * the notification's content, its style and the intents it launches.
 */
package com.talmelor.antivirus.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmelor.antivirus.HostSupport;
import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.activity.StartActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.boost.activity.BoostActivity;
import com.talmelor.antivirus.notification.service.NotificationService;
import com.talmelor.antivirus.setting.activity.NotificationActivity;
import com.talmelor.antivirus.setting.activity.NotificationDialogActivity;
import com.talmelor.antivirus.wifiscan.activity.WifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationAndWifiTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the notification currently posted under that id, or null when none is showing.
     */
    private Notification posted(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Applies the ongoing notification's RemoteViews into a throwaway FrameLayout, so the test can
     * read its background and click its buttons like a real view.
     */
    private View ongoingView() {
        return posted(AppConstants.NOTIFICATION_ONGOING).contentView.apply(app, new FrameLayout(app));
    }

    /** The host's part: a connection to the named network, which the scan results list with this security. */
    private void connectWifi(String ssid, String capabilities) {
        // Wi-Fi is marked connected in ConnectivityManager, and the SSID is set in the connection
        // info. One scan result with that SSID carries the capability string, which the tests
        // expect to decide the security shown.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        shadowOf(wifi).setScanResults(Collections.singletonList(result));
    }

    @Test
    public void notificationBarFollowsItsSwitchAndStyleAndOpensBoost() {
        // Services started when the settings screen opens are drained next, so the switch click
        // below yields the next service seen.
        NotificationActivity settings = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        while (shadowOf(settings).getNextStartedService() != null) ;
        settings.findViewById(R.id.notification_model).performClick();
        Intent start = shadowOf(settings).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        // The service is built from the same intent the switch started, so any extras reach it.
        // startCommand with start id 1 posts the ongoing notification.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        assertTrue((posted(AppConstants.NOTIFICATION_ONGOING).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The default style has a white background.
        assertEquals(Color.WHITE, ((ColorDrawable) ongoingView().getBackground()).getColor());

        settings.findViewById(R.id.notification_style).performClick();
        // The style entry opens NotificationDialogActivity for result, and picking dark there
        // changes the style. The dark background is expected even though the result sent back is
        // RESULT_CANCELED.
        Intent dialogIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(NotificationDialogActivity.class, dialogIntent).setup().get().findViewById(R.id.radio_dark).performClick();
        shadowOf(settings).receiveResult(dialogIntent, Activity.RESULT_CANCELED, null);
        // Idling the looper lets the refreshed notification be posted before it is read again.
        ShadowLooper.idleMainLooper();
        View dark = ongoingView();
        assertEquals(Color.BLACK, ((ColorDrawable) dark.getBackground()).getColor());
        // The boost button inside the notification starts BoostActivity from the application
        // context.
        dark.findViewById(R.id.notification_boost).performClick();
        assertEquals(BoostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Turning the switch off stops the service, and once it is destroyed no ongoing
        // notification is left.
        settings.findViewById(R.id.notification_model).performClick();
        assertEquals(NotificationService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(posted(AppConstants.NOTIFICATION_ONGOING));

        // With the switch stored as on, app start must start the service again. The loop drains
        // every started service because NotificationService may not be the first one.
        AppConstants.setNotificationIsOpen(app, true);
        StartActivity launch = Robolectric.buildActivity(StartActivity.class).setup().get();
        boolean started = false;
        for (Intent next; (next = shadowOf(launch).getNextStartedService()) != null; ) {
            started |= NotificationService.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue(started);
    }

    /**
     * Builds a new WifiActivity on each call so it reads the current network, and joins name,
     * security and verdict with slashes.
     */
    private String wifiVerdict() {
        WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class).setup().get();
        return ((TextView) wifi.findViewById(R.id.wifi_name)).getText() + " / " + ((TextView) wifi.findViewById(R.id.wifi_security)).getText()
                + " / " + ((TextView) wifi.findViewById(R.id.wifi_verdict)).getText();
    }

    @Test
    public void wifiSecurityJudgesTheConnectedNetwork() {
        // With no connection, the name and security fields are empty.
        assertEquals(" /  / Not connected to Wi-Fi", wifiVerdict());
        // WPA2 and WPA3 (RSN with SAE) count as safe, while open and WEP networks do not. The
        // connected network's name is also saved as WIFI_LAST_NAME.
        connectWifi("Home", "[WPA2-PSK-CCMP][ESS]");
        assertEquals("Home / Security: WPA2 / This network is safe", wifiVerdict());
        assertEquals("Home", AppUtils.getPreferences(app, "WIFI_LAST_NAME", ""));
        connectWifi("Cafe", "[ESS]");
        assertEquals("Cafe / Security: Open / This network is not safe", wifiVerdict());
        connectWifi("Old", "[WEP][ESS]");
        assertEquals("Old / Security: WEP / This network is not safe", wifiVerdict());
        connectWifi("New", "[RSN-SAE-CCMP][ESS]");
        assertEquals("New / Security: WPA3 / This network is safe", wifiVerdict());
    }

    @Test
    public void wifiConnectionPostsANotificationOnlyWhileTheSwitchIsOn() throws Exception {
        // The same connected broadcast is delivered twice. With the switch off nothing is posted.
        // Once NOTIFICATION_WIFI_IS_OPEN is true, a notification titled with the SSID appears, and
        // tapping it opens WifiActivity.
        connectWifi("Home", "[WPA2-PSK-CCMP][ESS]");
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        HostSupport.deliver(connected);
        assertNull(posted(AppConstants.NOTIFICATION_WIFI_SHOW));

        AppUtils.setPreferences(app, "NOTIFICATION_WIFI_IS_OPEN", true);
        HostSupport.deliver(connected);
        Notification notification = posted(AppConstants.NOTIFICATION_WIFI_SHOW);
        assertEquals("Connected to Home", shadowOf(notification).getContentTitle().toString());
        assertEquals(WifiActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
