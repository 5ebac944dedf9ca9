/*
 * Entry screen that chooses between a first-run welcome and going straight to the main screen.
 * onCreate starts the optional background services on every launch, then reads a first-run flag
 * from preferences. After the first run it forwards to MainActivity and closes itself. On the
 * first run it waits for the start button, which clears the flag, adds a home-screen shortcut and
 * forwards the same way. The welcome also offers underlined policy and licence links that open in
 * an external viewer.
 */
package com.talmelor.antivirus.aisecurity.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.boost.activity.BoostActivity;
import com.talmelor.antivirus.browser.MonitorService;
import com.talmelor.antivirus.main.activity.MainActivity;
import com.talmelor.antivirus.notification.service.NotificationService;
import com.talmelor.antivirus.setting.util.LanguageHelper;
import com.talmelor.antivirus.setting.util.ShortcutCreator;

public class StartActivity extends BaseActivity {

    /**
     * Builds a launcher shortcut whose intent opens BoostActivity directly, with its label and
     * icon taken from resources; it is called only from the first-run start button.
     */
    private void createShortcut() {
        ShortcutCreator creator = new ShortcutCreator();
        Intent shortcutIntent = new Intent(this, BoostActivity.class);
        String shortcutName = this.getResources().getString(R.string.shortcut_boost);
        creator.createShortcut(this.getApplicationContext(), shortcutIntent, shortcutName, R.drawable.shortcut_boost_icon);
    }

    /**
     * Each service starts only when its own setting is on; the safe-browsing flag defaults to off
     * when it has never been stored.
     */
    private void startBackgroundServices() {
        boolean safeBrowsing = AppUtils.getPreferences(this, "SAFE_BROWSING", false);
        if(safeBrowsing) {
            Intent intent = new Intent(this, MonitorService.class);
            startService(intent);
        }

        boolean notificationOpen = AppConstants.getNotificationIsOpen(this);
        if(notificationOpen) {
            Intent intent = new Intent(this, NotificationService.class);
            startService(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageHelper.isSwitchLanguage(this);
        setContentView(R.layout.activity_start);
        startBackgroundServices();
        // Defaults to true, so a missing key counts as the first run; it becomes false only when
        // the start button is tapped.
        boolean isFirst = AppUtils.getPreferences(this, "SETTING_IS_FIRST", true);
        if(!isFirst) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so Back from MainActivity does
            // not return here.
            finish();
        } else {
            Button start = (Button) findViewById(R.id.button_start);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is written before leaving, so the next launch takes the direct path
                    // to MainActivity.
                    AppUtils.setPreferences(StartActivity.this, "SETTING_IS_FIRST", false);
                    createShortcut();
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            TextView privacyView = (TextView) findViewById(R.id.start_privacy_policy);
            // setFlags replaces every paint flag, anti-aliasing included, so anti-aliasing is
            // switched back on in the next line.
            privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            privacyView.getPaint().setAntiAlias(true);
            privacyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting a view intent throws when no app can handle it; the exception is
                    // caught and logged, so the tap simply does nothing.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/deepantivirus/policy/privacy.html"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            TextView eulaView = (TextView) findViewById(R.id.start_eula);
            eulaView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            eulaView.getPaint().setAntiAlias(true);
            eulaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/deepantivirus/policy/eula.html"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
