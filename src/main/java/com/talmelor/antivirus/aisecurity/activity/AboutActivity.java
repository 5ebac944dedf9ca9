/*
 * Builds the About screen: a fixed title, a back button that closes it, the app version, a rate
 * row, a share row and two underlined links that open web pages. The analytics tracker is fetched
 * once in onCreate and read later by the share listener when it is clicked. Every listener is
 * wired in onCreate, and only the share and link handlers guard their work with a catch that
 * prints the error and leaves the screen as it was.
 */
package com.talmelor.antivirus.aisecurity.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.ShareUtils;
import com.talmelor.antivirus.aisecurity.dialog.ShareSelectDialog;
import com.talmelor.antivirus.aisecurity.struct.ShareSelectType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AboutActivity extends BaseActivity {
	
	private Tracker tracker = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        
        // The share listener reads this field at click time, so it must be set before any click
        // can arrive.
        tracker = getTracker();
		
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(getResources().getString(R.string.title_about));
		
		final LinearLayout btBack = (LinearLayout) findViewById(R.id.button_back);
		btBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView versionText = (TextView) findViewById(R.id.about_version);
		// The text is the localized version label, a space, then the version name kept in
		// AppConstants.
		versionText.setText(getResources().getString(R.string.cont_version) + " " + AppConstants.sVersionName);
		
		LinearLayout toRate = (LinearLayout) findViewById(R.id.about_btn_rate);
		toRate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtils.rateApp(AboutActivity.this);
			}
		});
		
		LinearLayout toShare = (LinearLayout) findViewById(R.id.about_btn_share);
		toShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The event is sent before the dialog is built, so a share attempt is counted even
				// when the dialog then fails.
				tracker.send(new HitBuilders.EventBuilder()
	    					.setCategory("Share")
	    					.setAction("about_share")
	    					.setLabel("share")
	    					.build());
				try {
	                ShareSelectDialog dialog = new ShareSelectDialog(AboutActivity.this, ShareSelectType.TYPE_FRIEND);
	                // A dialog cannot be shown on an activity that is going away, so in that case
	                // the share goes through ShareUtils.systemShare instead.
	                if(!AboutActivity.this.isFinishing()) {
	                    dialog.show();
	                } else {
	                	ShareUtils.systemShare(AboutActivity.this);
	                }
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		TextView privacy_policy = (TextView) findViewById(R.id.about_privacy_policy);
		// setFlags replaces every paint flag with underline alone, which clears anti-aliasing; the
		// next call turns it back on, so the two calls must stay in this order.
		privacy_policy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacy_policy.getPaint().setAntiAlias(true);
		privacy_policy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// The catch covers the case where no installed app can handle the view intent,
					// so the click just does nothing.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/antivirus/policy/privacy.html"));
					startActivity(intent);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		TextView eula = (TextView) findViewById(R.id.about_eula);
		// Same flag order as the privacy link: underline first, then anti-aliasing restored.
		eula.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		eula.getPaint().setAntiAlias(true);
		eula.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/antivirus/policy/eula.html"));
					startActivity(intent);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
