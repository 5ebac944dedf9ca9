/*
 * Runs the app's main screen: a protection-state banner, four shortcut buttons and a side drawer
 * menu. onCreate binds the views, fills the banner through updateStateView, attaches click
 * listeners and builds the drawer through setupDrawer. onResume redraws the banner and then calls
 * ScanScheduler.endScan followed by ScanScheduler.setAlarm. The drawer list is built by
 * buildMenuItems and createMenuItem and kept in menuItems. MenuItemClickListener turns a clicked
 * position back into a menu type, and handleMenuClick logs an analytics event for that type and
 * opens the matching screen.
 */
package com.talmelor.antivirus.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.database.DatabaseManager;
import com.talmelor.antivirus.aisecurity.service.RateService;
import com.talmelor.antivirus.aisecurity.struct.ScanItem;
import com.talmelor.antivirus.aisecurity.ScanScheduler;
import com.talmelor.antivirus.ansomware.activity.AntiRansomWareActivity;
import com.talmelor.antivirus.applock.activity.AppLockActivity;
import com.talmelor.antivirus.appmanager.activity.AppManagerActivity;
import com.talmelor.antivirus.boost.activity.BoostActivity;
import com.talmelor.antivirus.browser.activity.BrowserActivity;
import com.talmelor.antivirus.callblocking.activity.CallListActivity;
import com.talmelor.antivirus.clean.activity.CleanScanActivity;
import com.talmelor.antivirus.deepclean.activity.DeepCleanActivity;
import com.talmelor.antivirus.duplicatefiles.DuplicateFileActivity;
import com.talmelor.antivirus.fullscan.activity.FullScanActivity;
import com.talmelor.antivirus.gameboost.activity.GameBoostActivity;
import com.talmelor.antivirus.main.adapter.MenuAdapter;
import com.talmelor.antivirus.main.struct.MenuItem;
import com.talmelor.antivirus.main.struct.MenuListType;
import com.talmelor.antivirus.payment.activity.PaymentInActivity;
import com.talmelor.antivirus.scan.activity.DangerActivity;
import com.talmelor.antivirus.scan.activity.ScanVirusActivity;
import com.talmelor.antivirus.setting.activity.SetsActivity;
import com.talmelor.antivirus.wifiscan.activity.WifiActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Assigned in onCreate after the banner views are bound. The menu button uses it to open the
     * drawer, and MenuItemClickListener uses it to close the drawer after a click.
     */
    private DrawerLayout drawerLayout = null;
    private ListView drawerList = null;

    /**
     * The banner views stay null until onCreate binds them, so updateStateView must not run before
     * those findViewById calls.
     */
    private LinearLayout stateContainer = null;
    private ImageView stateIcon = null;
    private TextView stateTitle = null;
    private TextView stateDescription = null;

    /**
     * This is the same list instance that MenuAdapter shows, so drawer position i is menuItems
     * index i. Index 0 is the MENU_NULL header placeholder.
     */
    private List<MenuItem> menuItems = null;

    /**
     * Obtained in onCreate before any listener is attached, because every button and menu handler
     * sends its event through it.
     */
    private Tracker tracker = null;

    /**
     * A dialog button handler that opens a web form with an ACTION_VIEW intent. Any exception,
     * such as no installed app being able to handle the intent, is caught and printed so the click
     * cannot crash the activity.
     */
    private DialogInterface.OnClickListener feedbackListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://forms.example/feedback"));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Maps a menu type to an icon resource and a label, which come from string resources except
     * one item that has a literal label. MENU_NULL gets icon 0 and empty text as the header row's
     * placeholder. Types with no case fall to default and return null, and both the adapter and
     * the click listener skip null entries.
     */
    private MenuItem createMenuItem(MenuListType menuListType) {

        MenuItem item = null;
        switch (menuListType) {
            case MENU_NULL:
                item = new MenuItem(0, "", MenuListType.MENU_NULL);
                break;
            case MENU_APP_LOCK:
                item = new MenuItem(R.drawable.menu_app_lock, getResources()
                        .getString(R.string.menu_app_lock), menuListType);
                break;
            case MENU_SAFE_BROWSING:
                item = new MenuItem(R.drawable.menu_safe_browsing, getResources()
                        .getString(R.string.menu_safe_browsing), menuListType);
                break;
            case MENU_FULL_SCAN:
                item = new MenuItem(R.drawable.menu_full_scan_icon, getResources().getString(
                        R.string.menu_full_sacn), menuListType);
                break;
            case MENU_DEEP_CLEAN:
                item = new MenuItem(R.drawable.menu_sd_icon, getResources().getString(
                        R.string.menu_deep_clean), menuListType);
                break;
            case MENU_WIFI_SECURITY:
                item = new MenuItem(R.drawable.menu_wifi_icon, getResources().getString(
                        R.string.menu_wifi_security), menuListType);
                break;
            case MENU_SETTING:
                item = new MenuItem(R.drawable.menu_setting_icon, getResources().getString(
                        R.string.menu_settings), menuListType);
                break;
            case MENU_RATE:
                item = new MenuItem(R.drawable.menu_rate_icon, getResources().getString(
                        R.string.menu_rate), menuListType);
                break;
            case MENU_FACEBOOK:
                item = new MenuItem(R.drawable.menu_facebook, "Facebook", menuListType);
                break;
            case MENU_ANTI_ANSOMWARE:
                item = new MenuItem(R.drawable.menu_ransomware_icon, getResources().getString(
                        R.string.menu_ansomware), menuListType);
                break;
            case MENU_CALL_BLOCKING:
                item = new MenuItem(R.drawable.menu_call_blocking, getResources().getString(
                        R.string.title_call_blocking), menuListType);
                break;
            case MENU_APP_MANAGER:
                item = new MenuItem(R.drawable.menu_app_manager, getResources().getString(
                        R.string.title_app_manager), menuListType);
                break;
            case MENU_GAME_BOOST:
                item = new MenuItem(R.drawable.menu_game_boost_notice, getResources().getString(
                        R.string.title_game_boost), menuListType);
                break;
            case MENU_PAYMENT_SECURITY:
                item = new MenuItem(R.drawable.menu_payment_security, getResources().getString(
                        R.string.title_payment_security), menuListType);
                break;
            case MENU_DUPLICATE_FILES:
                item = new MenuItem(R.drawable.menu_duplicate, getResources().getString(
                        R.string.title_duplicate_files), menuListType);
                break;
            default:
                break;
        }
        return item;
    }

    /**
     * Counts the records returned by query("black") whose package isDatabaseManager's ignored
     * check rejects. For example, three records with one package ignored give 2, and an empty
     * result gives 0. isIgnored is called once for each record.
     */
    private int countThreats() {
        List<ScanItem> blacks = DatabaseManager.getInstance().recordDao.query("black");

        int count = 0;
        for (ScanItem item : blacks) {
            if (!DatabaseManager.getInstance().recordDao.isIgnored(item.packageName)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each case sends a category/action/label event and then acts. MENU_NULL and any type without
     * a case reach default and do nothing, so the header row has no action.
     */
    private void handleMenuClick(MenuListType menuListType) {
        switch (menuListType) {
            case MENU_APP_LOCK:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Menu")
                        .setAction("applock_menu").setLabel("applock").build());
                startActivity(new Intent(this, AppLockActivity.class));
                break;
            case MENU_SAFE_BROWSING:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Menu")
                        .setAction("browser_menu").setLabel("browser").build());
                startActivity(new Intent(this, BrowserActivity.class));
                break;
            case MENU_FULL_SCAN:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Menu")
                        .setAction("full_scan_menu").setLabel("fscan").build());
                startActivity(new Intent(this, FullScanActivity.class));
                break;
            case MENU_DEEP_CLEAN:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Menu")
                        .setAction("deep_clean_menu").setLabel("dclean").build());
                startActivity(new Intent(this, DeepCleanActivity.class));
                break;
            case MENU_WIFI_SECURITY:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Menu")
                        .setAction("wifi_security_menu").setLabel("wifi").build());
                startActivity(new Intent(this, WifiActivity.class));
                break;
            case MENU_SETTING:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Menu")
                        .setAction("set_menu").setLabel("set").build());
                startActivity(new Intent(this, SetsActivity.class));
                break;
            case MENU_RATE:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Rate")
                        .setAction("rate_menu").setLabel("rate").build());
                // The rate item does two things: it opens the rating flow through AppUtils.rateApp
                // and then also starts RateService.
                AppUtils.rateApp(MainActivity.this);
                Intent intent = new Intent();
                intent.setClass(this, RateService.class);
                startService(intent);
                break;
            case MENU_FACEBOOK:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Menu")
                        .setAction("facebook_menu").setLabel("facebook").build());
                // Opens an external page with ACTION_VIEW. Failures are caught and printed in the
                // same way as in feedbackListener.
                try {
                    Uri uri = Uri.parse("https://social.example/page");
                    Intent itn = new Intent(Intent.ACTION_VIEW, uri);
                    if (itn != null) {
                        startActivity(itn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MENU_ANTI_ANSOMWARE:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Menu")
                        .setAction("anti-ansomware_menu").setLabel("anti-ansomware").build());
                startActivity(new Intent(this, AntiRansomWareActivity.class));
                break;
            case MENU_CALL_BLOCKING:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Menu")
                        .setAction("call_blocking_menu").setLabel("call_blocking").build());
                startActivity(new Intent(this, CallListActivity.class));
                break;
            case MENU_APP_MANAGER:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Menu")
                        .setAction("app_manager_menu").setLabel("app_manager").build());
                startActivity(new Intent(this, AppManagerActivity.class));
                break;
            case MENU_GAME_BOOST:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Menu")
                        .setAction("game_boost_menu").setLabel("game_boost").build());
                startActivity(new Intent(this, GameBoostActivity.class));
                break;
            case MENU_PAYMENT_SECURITY:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Menu")
                        .setAction("payment_security_menu").setLabel("payment_security").build());
                startActivity(new Intent(this, PaymentInActivity.class));
                break;
            case MENU_DUPLICATE_FILES:
                tracker.send(new HitBuilders.EventBuilder().setCategory("Menu")
                        .setAction("duplicate_files_menu").setLabel("duplicate_files").build());
                startActivity(new Intent(this, DuplicateFileActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Chooses one of four banner states. If SETTING_IS_FIRST_SCAN is true (the default when unset)
     * and there are no threats, the banner is yellow with the "never scanned" text. Otherwise, any
     * threats give red, suspicious items alone give yellow with their count, and neither gives
     * blue "safe". A stored first-scan flag with threats present still goes to red. The two
     * centre-button texts are recoloured to match each background.
     */
    private void updateStateView() {

        // These two views are looked up on each call rather than held in fields like the other
        // banner views.
        TextView textButtonCenter = (TextView) findViewById(R.id.text_button_center);
        TextView textButtonSubCenter = (TextView) findViewById(R.id.text_button_sub_center);
        int threatCount = countThreats();
        if (AppUtils.getPreferences(this, "SETTING_IS_FIRST_SCAN", true) &&
                threatCount == 0) {
            stateIcon.setBackgroundResource(R.drawable.icon_alert);
            stateTitle.setText(getResources().getString(R.string.antivirus_in_suspicious));
            stateDescription.setText(getResources().getString(R.string.antivirus_never_scanned));
            stateContainer.setBackground(getResources().getDrawable(R.drawable.grad_yellow));
            textButtonCenter.setTextColor(Color.parseColor("#fc9551"));
            textButtonSubCenter.setTextColor(Color.parseColor("#fc9551"));
        } else {

            // The suspicious count is read only outside the first-scan branch. It defaults to 0
            // when the preference is absent.
            int suspiciousCount = AppUtils.getPreferences(this,
                    "SUSPICIOUS_COUT", 0);
            if (threatCount != 0) {
                stateIcon.setBackgroundResource(R.drawable.icon_alert);
                stateTitle.setText(getResources().getString(R.string.antivirus_in_danger));
                // The danger text shows the combined total, for example 2 threats plus 3
                // suspicious items formats "5" into the antivirus_risks template.
                stateDescription.setText(String.format(
                        getResources().getString(R.string.antivirus_risks)
                        , String.valueOf(threatCount + suspiciousCount)
                ));
                stateContainer.setBackground(getResources().getDrawable(R.drawable.grad_red));
                textButtonCenter.setTextColor(Color.parseColor("#e13f3f"));
                textButtonSubCenter.setTextColor(Color.parseColor("#e13f3f"));
            } else {
                if (suspiciousCount != 0) {
                    stateIcon.setBackgroundResource(R.drawable.icon_alert);
                    stateTitle.setText(getResources().getString(R.string.antivirus_in_suspicious));
                    stateDescription.setText(String.format(
                            getResources().getString(R.string.antivirus_risks)
                            , String.valueOf(suspiciousCount)
                    ));
                    stateContainer.setBackground(getResources().getDrawable(R.drawable.grad_yellow));
                    textButtonCenter.setTextColor(Color.parseColor("#fc9551"));
                    textButtonSubCenter.setTextColor(Color.parseColor("#fc9551"));
                } else {
                    stateIcon.setBackgroundResource(R.drawable.icon_safe);
                    stateTitle.setText(getResources().getString(R.string.antivirus_in_safe));
                    stateDescription.setText(getResources().getString(R.string.antivirus_in_protection));
                    stateContainer.setBackground(getResources().getDrawable(R.drawable.grad_blue));
                    textButtonCenter.setTextColor(Color.parseColor("#0155dc"));
                    textButtonSubCenter.setTextColor(Color.parseColor("#0155dc"));

                }
            }
        }
    }

    /**
     * drawerList must be bound before this runs. The list is stored in menuItems before it is
     * handed to the adapter, so the click listener indexes the same list.
     */
    private void setupDrawer() {

        menuItems = buildMenuItems();
        MenuAdapter adapter = new MenuAdapter(this, menuItems);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new MenuItemClickListener());
    }

    /**
     * The insertion order sets the drawer positions. MENU_NULL must stay first because MenuAdapter
     * treats position 0 as the disabled header row, and moving it would label the header as a real
     * entry or disable a real one.
     */
    private List<MenuItem> buildMenuItems() {

        List<MenuItem> items = new ArrayList<>();
        items.add(createMenuItem(MenuListType.MENU_NULL));
        items.add(createMenuItem(MenuListType.MENU_APP_MANAGER));
        items.add(createMenuItem(MenuListType.MENU_CALL_BLOCKING));
        items.add(createMenuItem(MenuListType.MENU_GAME_BOOST));
        items.add(createMenuItem(MenuListType.MENU_APP_LOCK));
        items.add(createMenuItem(MenuListType.MENU_SAFE_BROWSING));
        items.add(createMenuItem(MenuListType.MENU_DEEP_CLEAN));
        items.add(createMenuItem(MenuListType.MENU_DUPLICATE_FILES));
        items.add(createMenuItem(MenuListType.MENU_SETTING));
        items.add(createMenuItem(MenuListType.MENU_RATE));
        return items;
    }

    /**
     * The order of steps matters here: the content view is set before any findViewById call, the
     * banner views are bound before updateStateView, and drawerLayout and drawerList are bound
     * before setupDrawer and the menu button listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started with the application context before the layout is inflated.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        setContentView(R.layout.activity_navigation);
        tracker = getTracker();
        ImageView scan = (ImageView) findViewById(R.id.image_scan);
        LinearLayout boost = (LinearLayout) findViewById(R.id.layout_boost);
        LinearLayout clean = (LinearLayout) findViewById(R.id.layout_clean);
        LinearLayout wifi = (LinearLayout) findViewById(R.id.layout_wifi);
        stateContainer = (LinearLayout) findViewById(R.id.layout_container);
        stateIcon = (ImageView) findViewById(R.id.image_state);
        stateTitle = (TextView) findViewById(R.id.text_state);
        stateDescription = (TextView) findViewById(R.id.text_state_description);
        stateDescription.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        LinearLayout menu = (LinearLayout) findViewById(R.id.layout_menu);
        // Set the state view.
        updateStateView();

        // Opens the scan screen with FLAG_ACTIVITY_NO_ANIMATION, so no transition animation plays.
        // The other shortcuts use the default transition.
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Main")
                        .setAction("button_scan").setLabel("scan").build());
                Intent intent = new Intent(MainActivity.this, ScanVirusActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        boost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Main")
                        .setAction("button_boost").setLabel("boost").build());
                Intent intent = new Intent(MainActivity.this, BoostActivity.class);
                startActivity(intent);
            }
        });

        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Main")
                        .setAction("button_clean").setLabel("clean").build());
                Intent intent = new Intent(MainActivity.this, CleanScanActivity.class);
                startActivity(intent);

            }
        });

        wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Main")
                        .setAction("button_wifi").setLabel("wifi").build());
                Intent intent = new Intent(MainActivity.this, WifiActivity.class);
                startActivity(intent);
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        // Init the drawer.
        setupDrawer();
        // Opens the drawer from the start edge, which follows layout direction.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        // The clickable layout_state view; stateContainer holds layout_container, whose
        // background updateStateView changes.
        LinearLayout stateLayout = (LinearLayout) findViewById(R.id.layout_state);
        // Uses the same test as the first branch of updateStateView. The "never scanned" banner
        // leads to the scan screen, and the red, yellow-with-count and blue banners all lead to
        // DangerActivity. countThreats queries the database again at tap time.
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isFirstScan = AppUtils
                        .getPreferences(MainActivity.this,
                                "SETTING_IS_FIRST_SCAN", true);
                if (isFirstScan && countThreats() == 0) {
                    Intent intent = new Intent(MainActivity.this, ScanVirusActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, DangerActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Redraws the banner each time the screen comes back, for example after a scan screen closes.
     * It then calls endScan before setAlarm.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateStateView();
        ScanScheduler.endScan(this);
        ScanScheduler.setAlarm(this);
    }

    /**
     * The clicked position indexes menuItems directly because the adapter wraps that same list.
     * The header at position 0 is disabled by the adapter, and the drawer is closed whichever row
     * was clicked.
     */
    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // A null entry, from a type that createMenuItem does not handle, is skipped, but the
            // drawer still closes.
            MenuItem item = menuItems.get(position);
            if (item != null) {
                handleMenuClick(item.type);
            }
            // Close the drawer when click item.
            drawerLayout.closeDrawer(drawerList);
        }
    }
}
