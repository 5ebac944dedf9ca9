/*
 * Shows a screen listing feature shortcuts. onCreate inflates the layout, takes the analytics
 * tracker, passes the large ad container to a banner loader with an empty body, and wires each row
 * to an item type. A row click goes through openItem, which sends one analytics event for that
 * feature and then starts the feature's activity. The close icon just finishes the screen.
 */
package com.talmelor.antivirus.aisecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.struct.ShowWallItemType;
import com.talmelor.antivirus.applock.activity.AppLockActivity;
import com.talmelor.antivirus.boost.activity.BoostActivity;
import com.talmelor.antivirus.browser.activity.BrowserActivity;
import com.talmelor.antivirus.deepclean.activity.DeepCleanActivity;
import com.talmelor.antivirus.wifiscan.activity.WifiActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ShowWallActivity extends BaseActivity {

    /**
     * Container for the large ad slot; it is looked up in onCreate and passed only to loadBanner.
     */
    private LinearLayout largeAdLayout;

    private void loadBanner(LinearLayout layout, final String unitId, final int adWidth) {
        // Intentionally empty: no banner is loaded into the layout.
    }

    /**
     * Assigned in onCreate before any row listener is attached; openItem dereferences it on every
     * click, so it must be set first.
     */
    private Tracker tracker;

    /**
     * Maps an item type to its event action and target activity; every handled type sends the
     * event before starting the activity, and a type with no case does nothing.
     */
    private void openItem(ShowWallItemType type) {
        switch (type) {
            case BOOST:
                tracker.send(new HitBuilders.EventBuilder().setCategory("ShowWall").setAction("goto_boost").setLabel("show").build());
                Intent intentBoost = new Intent(this, BoostActivity.class);
                startActivity(intentBoost);
                break;
            case DEEP_CLEAN:
                tracker.send(new HitBuilders.EventBuilder().setCategory("ShowWall").setAction("goto_dclean").setLabel("show").build());
                Intent intentClean = new Intent(this, DeepCleanActivity.class);
                startActivity(intentClean);
                break;
            case APP_LOCK:
                tracker.send(new HitBuilders.EventBuilder().setCategory("ShowWall").setAction("goto_applock").setLabel("show").build());
                Intent intentLock = new Intent(this, AppLockActivity.class);
                startActivity(intentLock);
                break;
            case WIFI:
                tracker.send(new HitBuilders.EventBuilder().setCategory("ShowWall").setAction("goto_wifi").setLabel("show").build());
                Intent intentWifi = new Intent(this, WifiActivity.class);
                startActivity(intentWifi);
                break;
            case BROWSER:
                tracker.send(new HitBuilders.EventBuilder().setCategory("ShowWall").setAction("goto_browser").setLabel("show").build());
                Intent intentBrowser = new Intent(this, BrowserActivity.class);
                startActivity(intentBrowser);
            default:
                break;
        }
    }

    /**
     * Looks up the row by id and captures the item type in its listener, so one openItem path
     * serves all rows; the id must name a LinearLayout in the current content view, or the cast or
     * the null lookup throws.
     */
    private void bindItem(final ShowWallItemType itemType, int viewID) {
        LinearLayout layout = (LinearLayout) findViewById(viewID);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem(itemType);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_wall_list);
        tracker = getTracker();
        largeAdLayout = (LinearLayout) findViewById(R.id.show_wall_large);
        loadBanner(largeAdLayout, "YOUR_BANNER_AD_UNIT_ID", 320);
        ImageView close = (ImageView) findViewById(R.id.show_wall_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each type and view id pair decides which feature a row opens; a new row also needs a
        // case in openItem, or its click sends no event and opens nothing.
        bindItem(ShowWallItemType.BOOST, R.id.show_wall_boost);
        bindItem(ShowWallItemType.DEEP_CLEAN, R.id.show_wall_clean);
        bindItem(ShowWallItemType.APP_LOCK, R.id.show_wall_applock);
        bindItem(ShowWallItemType.WIFI, R.id.show_wall_wifi);
        bindItem(ShowWallItemType.BROWSER, R.id.show_wall_browser);
    }
}
