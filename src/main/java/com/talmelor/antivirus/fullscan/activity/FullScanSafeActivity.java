/*
 * Shows the screen opened when a full scan leaves nothing to resolve, with a rate card or a share
 * card inside a panel that slides in. The rate card shows while the IS_FIRST_RATE preference is
 * false, and the share card shows once it is true. Rating or sharing first sends an analytics
 * event through the tracker, then calls AppUtils.rateApp or opens a share dialog. Back and "no"
 * just close the screen.
 */
package com.talmelor.antivirus.fullscan.activity;

import android.content.Intent;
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

public class FullScanSafeActivity extends BaseActivity {
	private Animation slideAnimation;
	private Tracker tracker;
	
	private void setupViews() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_scan_safe);

		// Used below to send the rate and share events.
		tracker = getTracker();
		LinearLayout back = (LinearLayout) findViewById(R.id.button_back);
		TextView tvNo = (TextView) findViewById(R.id.text_no);
		TextView tvYes = (TextView) findViewById(R.id.text_yes);
		
        TextView rate_view_title = (TextView) this.findViewById(R.id.rate_view_title);
        TextView rate_view_text  = (TextView) this.findViewById(R.id.rate_view_text);
		RateRecord rr = new RateRecord(this);
		rate_view_title.setText(rr.getTitle());
		rate_view_text.setText(rr.getText());
       
        TextView share_view_yes = (TextView) this.findViewById(R.id.share_view_yes);
        TextView share_view_title = (TextView) this.findViewById(R.id.share_view_title);
        TextView share_view_text  = (TextView) this.findViewById(R.id.share_view_text);
		ShareRecord sr = new ShareRecord(this);
		share_view_title.setText(sr.getTitle());
		share_view_text.setText(sr.getText());
		
		LinearLayout fullScanSafeMore = (LinearLayout) findViewById(R.id.fs_safe_more);
		LinearLayout fullScanSafeRate = (LinearLayout) findViewById(R.id.fs_safe_rate);
		LinearLayout fullScanSafeShare = (LinearLayout) findViewById(R.id.fs_safe_share);
		
		slideAnimation = AnimationUtils.loadAnimation(this, R.anim.rate_translate);
		// The preference defaults to false, so the rate card shows until it is set; exactly one of
		// the two cards is visible.
		if (!AppUtils.getPreferences(FullScanSafeActivity.this, "IS_FIRST_RATE", false)) {
			fullScanSafeRate.setVisibility(View.VISIBLE);
			fullScanSafeShare.setVisibility(View.GONE);
		}
		else {
			fullScanSafeRate.setVisibility(View.GONE);
			fullScanSafeShare.setVisibility(View.VISIBLE);
		}
		// The animation runs on the panel holding both cards.
		fullScanSafeMore.startAnimation(slideAnimation);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FullScanSafeActivity.this.finish();
			}
		});

		tvNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FullScanSafeActivity.this.finish();
			}
		});

		tvYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event is sent before rating and closing the screen.
				tracker.send(new HitBuilders.EventBuilder()
            	.setCategory("Rate")
            	.setAction("fs_safe_rate")
            	.setLabel("rate")
            	.build());
				
				AppUtils.rateApp(FullScanSafeActivity.this);
				FullScanSafeActivity.this.finish();
			}
		});
		
		share_view_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Share")
				.setAction("fs_safe_share")
				.setLabel("share")
				.build());
				
				ShareSelectDialog dShare = new ShareSelectDialog(FullScanSafeActivity.this, ShareSelectType.TYPE_FRIEND);
				// A dialog needs a live window, so while the activity is finishing the system
				// share is used instead.
				if(! FullScanSafeActivity.this.isFinishing()){
					dShare.show();
				}else{
					ShareUtils.systemShare(FullScanSafeActivity.this);
				}
			}
		});

		setupViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
