/*
 * Shows a screen with the number of installed and system apps and offers either a rate prompt or a
 * share prompt. onCreate finds the views and fills the prompt texts from RateRecord and
 * ShareRecord. It then picks which prompt to show from a stored preference and fills in the counts
 * through updateAppCounts. onNewIntent recounts when the running activity receives a new intent.
 * The rate and share buttons each send an analytics event to the tracker before acting, and the
 * back and no buttons only close the screen.
 */
package com.talmelor.antivirus.scan.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.ShareUtils;
import com.talmelor.antivirus.aisecurity.dialog.ShareSelectDialog;
import com.talmelor.antivirus.aisecurity.struct.RateRecord;
import com.talmelor.antivirus.aisecurity.struct.ShareRecord;
import com.talmelor.antivirus.aisecurity.struct.ShareSelectType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class SafeActivity extends BaseActivity {

    private Tracker tracker;
    private TextView installedAppCount = null;
    private TextView systemAppCount = null;
    private Animation animation;

    /**
     * Walks every application the package manager reports, including those kept through
     * GET_UNINSTALLED_PACKAGES. It counts each one with the FLAG_SYSTEM bit set as a system app.
     * For example, 40 entries of which 25 carry the flag give a system count of 25.
     */
    private void updateAppCounts() {
        int realAppCount = 0;
        int systemAppCount = 0;

        PackageManager pm = getPackageManager();
        if (pm != null) {
            List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            if (apps != null) {
                for (ApplicationInfo app: apps) {
                    // FLAG_SYSTEM is one bit within flags, so the masked value is tested against
                    // zero rather than compared for equality.
                    if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        systemAppCount++;
                    } else {
                        realAppCount++;
                    }
                }
                realAppCount = apps.size();
            }
        }
        // If the package manager or its list is null, both counts stay 0 and are still written.
        // The TextView fields are only assigned in onCreate, so this method must not run before
        // them.
        this.installedAppCount.setText(String.valueOf(realAppCount));
        this.systemAppCount.setText(String.valueOf(systemAppCount));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);

        // Kept in a field because the rate and share listeners send their events through it later,
        // after onCreate has returned.
        tracker = getTracker();

        LinearLayout backButton = (LinearLayout) findViewById(R.id.button_back);
        installedAppCount = (TextView) findViewById(R.id.installed_app_count);
        systemAppCount = (TextView) findViewById(R.id.system_app_count);
        TextView noView = (TextView) findViewById(R.id.text_no);
        TextView yesView = (TextView) findViewById(R.id.text_yes);
        TextView rateTitle = (TextView) findViewById(R.id.rate_view_title);
        TextView rateText = (TextView) findViewById(R.id.rate_view_text);
        // The rate and share prompt titles and texts come from these record objects rather than
        // from fixed strings in the layout.
        RateRecord rateRecord = new RateRecord(this);
        rateTitle.setText(rateRecord.getTitle());
        rateText.setText(rateRecord.getText());

        TextView shareYes = (TextView) findViewById(R.id.share_view_yes);
        TextView shareTitle = (TextView) findViewById(R.id.share_view_title);
        TextView shareText = (TextView) findViewById(R.id.share_view_text);
        ShareRecord shareRecord = new ShareRecord(this);
        shareTitle.setText(shareRecord.getTitle());
        shareText.setText(shareRecord.getText());

        LinearLayout moreLayout = (LinearLayout) findViewById(R.id.safe_more);
        LinearLayout rateLayout = (LinearLayout) findViewById(R.id.safe_rate);
        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.safe_share);
        animation = AnimationUtils.loadAnimation(this, R.anim.rate_translate);

        // The preference defaults to false. Until IS_FIRST_RATE is stored as true, the rate prompt
        // is shown and the share prompt is hidden; once it is true, the two swap.
        boolean israted = AppUtils.getPreferences(this, "IS_FIRST_RATE", false);
        if (!israted)
        {
            rateLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
        } else
        {
            rateLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
        }


        /**一进入页面应该是安全页动画*/
        moreLayout.startAnimation(animation);
        // Shared by the back button and the no button, which both just close the screen.
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        };

        View.OnClickListener onClickListenerYes = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The event is sent before rateApp and finish, so it is recorded even though the
                // screen closes right after.
                tracker.send(new HitBuilders.EventBuilder().setCategory("Rate").setAction("safe_rate").setLabel("rate").build());
                AppUtils.rateApp(SafeActivity.this);
                finish();
            }
        };

        View.OnClickListener onClickListenerShare = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Share").setAction("safe_share").setLabel("share").build());
                ShareSelectDialog shareSelectDialog = new ShareSelectDialog(SafeActivity.this, ShareSelectType.TYPE_FRIEND);

                // A dialog cannot be shown on an activity that is finishing. In that case the
                // share goes through ShareUtils.systemShare instead.
                if (!isFinishing())
                    shareSelectDialog.show();
                else
                    ShareUtils.systemShare(SafeActivity.this);
            }
        };

        backButton.setOnClickListener(onClickListener);
        noView.setOnClickListener(onClickListener);
        yesView.setOnClickListener(onClickListenerYes);
        shareYes.setOnClickListener(onClickListenerShare);

        // Called last so that both count TextView fields found above are already assigned.
        updateAppCounts();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateAppCounts();
    }
}
