/*
 * Exercises safe browsing: the on/off switch, the monitor service with its traffic watcher thread
 * and alert handler, the white list, and the history observer that checks each visited URL. A
 * history provider whose only row is the static url and per-uid receive counters read from a map
 * take the platform's place. The visit helper sets that url, fires the observer and waits for the
 * BrowserManager singleton to hold a record under the URL's lowercase MD5; alerts travel as
 * handler messages, 1001 and 1002 here, with the domain in the bundle. BrowserManager is reset
 * before each test so records and trusted domains do not carry over.
 */
package com.talmelor.antivirus.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.HostSupport;
import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.browser.activity.BrowserActivity;
import com.talmelor.antivirus.browser.dialog.UrlSelectDialog;
import com.talmelor.antivirus.browser.struct.UrlFlowType;
import com.talmelor.antivirus.browser.struct.UrlRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SafeBrowsingTest {

    /** The host's part: the stock browser's history provider, whose newest visit is {@link #url}. */
    public static class HistoryProvider extends HostSupport.EmptyProvider {
        static String url;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores projection, selection and order: every query gets one row of url and the
            // current time, so the observer always sees the last URL set as the newest visit.
            MatrixCursor cursor = new MatrixCursor(new String[] { "url", "date" });
            cursor.addRow(new Object[] { url, System.currentTimeMillis() });
            return cursor;
        }
    }

    /** The host's part: the platform's per-uid traffic counters, which Robolectric lacks. */
    @Implements(android.net.TrafficStats.class)
    public static class ShadowUidTraffic {
        /**
         * Keyed by uid; a uid with no entry reads 0 bytes and sent bytes are always 0, so only
         * entries put here count as traffic.
         */
        static final Map<Integer, Long> received = new HashMap<Integer, Long>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            Long bytes = received.get(uid);
            return bytes == null ? 0 : bytes;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 0;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Drops records and ignored domains that an earlier test left in the singleton.
        BrowserManager.Uninit();
    }

    @Test
    @Config(shadows = ShadowUidTraffic.class)
    public void switchRunsTheServiceWhichToastsTheFirstBrowserVisitOnce() throws Exception {
        BrowserActivity screen = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        while (shadowOf(screen).getNextStartedService() != null) ;
        screen.findViewById(R.id.browser_switch).performClick();
        assertTrue(AppUtils.getPreferences(app, "SAFE_BROWSING", false));
        assertEquals(MonitorService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        // A fresh screen reads the saved preference, so the on icon shows the state persisted, not
        // just the click's own redraw.
        screen = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(R.drawable.settings_btn_on,
                shadowOf(((android.widget.ImageView) screen.findViewById(R.id.browser_switch_btn)).getDrawable()).getCreatedFromResId());

        // Installs a package that requests INTERNET with uid 10077, the uid whose counter is
        // raised below, so the service has a browser to watch.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.requestedPermissions = new String[] { Manifest.permission.INTERNET };
        chrome.applicationInfo = new ApplicationInfo();
        chrome.applicationInfo.packageName = chrome.packageName;
        chrome.applicationInfo.uid = 10077;
        shadowOf(app.getPackageManager()).installPackage(chrome);
        // Creates a service, reads its private trafficWatcher thread by reflection and destroys
        // it; the thread must end within one second of destroy.
        ServiceController<MonitorService> stopped = Robolectric.buildService(MonitorService.class).create();
        Field watcherField = MonitorService.class.getDeclaredField("trafficWatcher");
        watcherField.setAccessible(true);
        Thread watcher = (Thread) watcherField.get(stopped.get());
        stopped.destroy();
        watcher.join(1000);
        assertFalse(watcher.isAlive());
        Robolectric.buildService(MonitorService.class).create();
        // 5000 received bytes for the browser's uid count as traffic for the second service's
        // watcher; the loop waits up to five seconds for it to clear the first-visit flag, and
        // idling the looper shows the toast it posted.
        ShadowUidTraffic.received.put(10077, 5000L);
        for (int i = 0; i < 100 && AppUtils.getPreferences(app, "IS_FIRST_VISIT_BROWSER", true); i++) Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        assertEquals("Safe browsing is watching your browser", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.getPreferences(app, "IS_FIRST_VISIT_BROWSER", true));

        // The first screen, still attached, turns the switch off, which clears the preference and
        // stops the service.
        screen.findViewById(R.id.browser_switch).performClick();
        assertFalse(AppUtils.getPreferences(app, "SAFE_BROWSING", true));
        assertEquals(MonitorService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
    }

    /** The alert handler of a running MonitorService. */
    private static Handler monitorHandler() throws Exception {
        MonitorService service = Robolectric.buildService(MonitorService.class).create().get();
        // Reads the private handler field by reflection so tests can post alerts the way the
        // service itself would.
        Field handlerField = MonitorService.class.getDeclaredField("handler");
        handlerField.setAccessible(true);
        return (Handler) handlerField.get(service);
    }

    @Test
    public void alertTrustsTheDomainWhichTheWhiteListShowsUntilRemoved() throws Exception {
        // Message 1002 carries the domain in its bundle; handling it on the main looper shows the
        // trust dialog, whose positive button adds the domain to the ignored list.
        Message message = Message.obtain(monitorHandler(), 1002);
        Bundle data = new Bundle();
        data.putString("domain", "bad.example");
        message.setData(data);
        message.sendToTarget();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UrlSelectDialog && dialog.isShowing());
        dialog.findViewById(R.id.url_select_positive_button).performClick();
        assertEquals("bad.example", BrowserManager.getInstance().getIgnoredDomain("bad.example"));

        BrowserActivity screen = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.browser_white_list);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("bad.example", ((TextView) row.findViewById(R.id.while_url)).getText().toString());
        row.findViewById(R.id.white_remove).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // After the row is removed the lookup returns an empty string rather than null.
        assertEquals("", BrowserManager.getInstance().getIgnoredDomain("bad.example"));
    }

    /** The browser visits the URL; returns the verdict that the observer keeps for it once its scan is done. */
    private static UrlRecord visit(BrowserHistoryObserver observer, String url) throws InterruptedException {
        HistoryProvider.url = url;
        // Calls onChange directly, as the content observer framework would, which makes the
        // observer query the provider.
        observer.onChange(false);
        String key = AppUtils.getStringMd5(url).toLowerCase();
        // Polls up to one second for the record, then idles the looper so any alert posted to the
        // main thread is handled; returns null when the observer made no record.
        for (int i = 0; i < 20 && BrowserManager.getInstance().getRecord(key) == null; i++) Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        return BrowserManager.getInstance().getRecord(key);
    }

    private BrowserHistoryObserver watchHistory(Handler handler) {
        // The observer acts only with this preference on, and the provider must be registered
        // under the browser authority before it queries the bookmarks URI.
        AppUtils.setPreferences(app, "SAFE_BROWSING", true);
        Robolectric.setupContentProvider(HistoryProvider.class, "browser");
        return new BrowserHistoryObserver(app, handler, Uri.parse("content://browser/bookmarks"), UrlFlowType.TYPE_BROWSER);
    }

    @Test
    public void historyObserverAsksTheCloudAndAlertsBlackSitesUntilTrusted() throws Exception {
        // A local cloud whose black-domain list names phish.example; it is stopped in finally even
        // when an assertion fails.
        HostSupport cloud = HostSupport.startCloud("");
        cloud.write("black-domains.txt", "phish.example\n");
        try {
            BrowserHistoryObserver observer = watchHistory(monitorHandler());
            // An unlisted site yields count 1 and no dialog; a listed one yields count 2 and the
            // trust dialog.
            assertEquals(1, visit(observer, "http://news.example/today").count);
            assertTrue(ShadowDialog.getShownDialogs().isEmpty());
            assertEquals(2, visit(observer, "http://phish.example/login").count);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof UrlSelectDialog && dialog.isShowing());
            dialog.findViewById(R.id.url_select_positive_button).performClick();
            // After trusting, another page on the same domain keeps count 2 but raises no second
            // dialog, so exactly one was shown.
            assertEquals(2, visit(observer, "http://phish.example/account").count);
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void historyObserverSkipsWhiteListedSitesAndAlertsKeptBlackVerdictsWithoutTheCloud() throws Exception {
        final List<Message> messages = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, since the looper recycles the original
                // once handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        // The observer is built before the cloud starts and outlives it, so the last two visits
        // can rely only on verdicts kept from the first two.
        BrowserHistoryObserver observer = watchHistory(handler);
        HostSupport cloud = HostSupport.startCloud("");
        // The list entry is example, yet bad.example gets the black verdict, while the search URL
        // gets no record at all.
        cloud.write("black-domains.txt", "example\n");
        try {
            assertNull(visit(observer, "https://www.google.com/search"));
            assertEquals(2, visit(observer, "http://bad.example/win").count);
        } finally {
            cloud.stop();
        }
        visit(observer, "https://www.google.com/search");
        visit(observer, "http://bad.example/win");
        // Waits up to one second for three messages: the first must be 1001 and the third 1002 for
        // bad.example, so the kept black verdict still alerts once the cloud is stopped.
        for (int i = 0; i < 20 && messages.size() < 3; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, messages.size());
        assertEquals(1001, messages.get(0).what);
        assertEquals(1002, messages.get(2).what);
        assertEquals("bad.example", messages.get(2).getData().getString("domain"));
    }
}
