/*
 * Shows the result after a clean: available, total and freed storage, then a rate or share prompt,
 * and either an ad or a link to deep clean. All values come from intent extras, the AppUtils
 * storage queries and the IS_FIRST_RATE preference, and all of it is read once in onCreate. Each
 * prompt button sends an analytics event before acting, and most of them close the screen. When a
 * network is connected, used storage before and after the clean is posted to the server by a
 * ServerMessageTask.
 */
package com.talmelor.antivirus.aisecurity.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.HttpRequestTask;
import com.talmelor.antivirus.aisecurity.ServerMessageTask;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.NetUtils;
import com.talmelor.antivirus.aisecurity.util.ShareUtils;
import com.talmelor.antivirus.aisecurity.util.SizeFormatter;
import com.talmelor.antivirus.aisecurity.util.SuggestionSender;
import com.talmelor.antivirus.aisecurity.dialog.ShareSelectDialog;
import com.talmelor.antivirus.aisecurity.struct.RateRecord;
import com.talmelor.antivirus.aisecurity.struct.ShareRecord;
import com.talmelor.antivirus.aisecurity.struct.ShareSelectType;
import com.talmelor.antivirus.deepclean.activity.DeepCleanActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CleanResultActivity extends BaseActivity {
	
	private Animation animation = null;
	private Tracker tracker = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_result);
		
		tracker = getTracker();
		
		LinearLayout btBack = (LinearLayout) findViewById(R.id.button_back);
		btBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A freed size of 0 gives the "all cleaned" text, and the junk clean type shows the deep
		// clean link.
		long storageFreed = this.getIntent().getLongExtra("INTENT_STORAGE_FREED", 0);
		// A missing type extra counts as a junk clean.
		int freedType = this.getIntent().getIntExtra("RESULT_CLEAN", AppConstants.RESULT_JUNK_CLEAN);
		
		TextView storageAvailable = null;
		TextView storageTotal = null;
		TextView storageFree = null;
		TextView storageAvailableUnit = null;
		TextView storageTotalUnit = null;
		TextView storageFreeUnit = null;
		
		TextView yesView = null;
		TextView noView = null;
		TextView recoveredTitle = null;
		TextView rateViewTitle = null;
		TextView rateViewText = null;
		RateRecord rr = null;
		
		TextView shareViewYes = null;
		TextView shareViewTitle = null;
		TextView shareViewText = null;
		ShareRecord sr = null;
		
		LinearLayout more = null;
		LinearLayout rate = null;
		LinearLayout share = null;
		
		storageAvailable = (TextView) findViewById(R.id.available_storage);
		storageTotal = (TextView) findViewById(R.id.total_storage);
		storageFree = (TextView) findViewById(R.id.freed_storage);
		storageAvailableUnit = (TextView) findViewById(R.id.available_storage_unit);
		storageTotalUnit = (TextView) findViewById(R.id.total_storage_unit);
		storageFreeUnit = (TextView) findViewById(R.id.freed_storage_unit);
		recoveredTitle = (TextView) findViewById(R.id.text_recovered_title);
		
		noView = (TextView) findViewById(R.id.text_no);
		yesView = (TextView) findViewById(R.id.text_yes);
		
		rateViewTitle = (TextView) findViewById(R.id.rate_view_title);
		rateViewText = (TextView) findViewById(R.id.rate_view_text);
		// RateRecord and ShareRecord supply the title and body text of the two prompts.
		rr = new RateRecord(this);
		rateViewTitle.setText(rr.getTitle());
		rateViewText.setText(rr.getText());
		
		shareViewYes = (TextView) findViewById(R.id.share_view_yes);
		shareViewTitle = (TextView) findViewById(R.id.share_view_title);
		shareViewText = (TextView) findViewById(R.id.share_view_text);
		sr = new ShareRecord(this);
		shareViewTitle.setText(sr.getTitle());
		shareViewText.setText(sr.getText());
		
		more = (LinearLayout) findViewById(R.id.clean_result_more);
		rate = (LinearLayout) findViewById(R.id.rate_clean_result);
		share = (LinearLayout) findViewById(R.id.share_clean_result);
		
		animation = AnimationUtils.loadAnimation(CleanResultActivity.this, R.anim.rate_translate);
		// Exactly one prompt is visible: rate while the preference is unset or false, share once
		// it is true.
		boolean isFirst = AppUtils.getPreferences(CleanResultActivity.this, "IS_FIRST_RATE", false);
		if(!isFirst) {
			rate.setVisibility(View.VISIBLE);
			share.setVisibility(View.GONE);
		}else{
			rate.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
		}
		// The animation is on the container that holds both prompts, so it plays whichever one is
		// visible.
		more.startAnimation(animation);
		
		View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		};
		
		// A "no" on the rate prompt opens the suggestion mail, then closes the screen.
		View.OnClickListener mailListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tracker.send(new HitBuilders.EventBuilder()
    					.setCategory("Mail")
    					.setAction("clean_result_mail")
    					.setLabel("mail_suggest")
    					.build());
				SuggestionSender.sendSuggestion(CleanResultActivity.this);
				finish();
			}
		};
		
		// A "yes" opens the store rating flow, then closes the screen.
		View.OnClickListener rateListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tracker.send(new HitBuilders.EventBuilder()
    					.setCategory("Rate")
    					.setAction("clean_result_rate")
    					.setLabel("rate")
    					.build());
				AppUtils.rateApp(CleanResultActivity.this);
				finish();
			}
		};
		
		View.OnClickListener shareListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tracker.send(new HitBuilders.EventBuilder()
    					.setCategory("Share")
    					.setAction("clean_result_share")
    					.setLabel("share")
    					.build());
                ShareSelectDialog dialog = new ShareSelectDialog(CleanResultActivity.this, ShareSelectType.TYPE_FRIEND);
                // A dialog cannot be shown on an activity that is going away, so in that case the
                // share goes through ShareUtils.systemShare instead.
                if(!CleanResultActivity.this.isFinishing()) {
                    dialog.show();
                } else {
                	ShareUtils.systemShare(CleanResultActivity.this);
                }
			}
		};
		
		btBack.setOnClickListener(backListener);
		noView.setOnClickListener(mailListener);
		yesView.setOnClickListener(rateListener);
		shareViewYes.setOnClickListener(shareListener);
		
		long storageAvail = 0;
		long storageTot = 0;
		Pair<String, String> pair = null;
		
		storageAvail = AppUtils.getAvailableStorage();
		storageTot = AppUtils.getTotalStorage();
		// makeSize splits a size into a number string (first) and a unit string (second) for the
		// paired views.
		pair = SizeFormatter.makeSize(storageAvail);
		storageAvailable.setText(pair.first);
		storageAvailableUnit.setText(pair.second);
		pair = SizeFormatter.makeSize(storageTot);
		storageTotal.setText(pair.first);
		storageTotalUnit.setText(pair.second);
		
		// Zero, and any negative value, show the all-cleaned text, and the recovered title is
		// hidden.
		if(storageFreed <= 0)
		{
			storageFree.setText(getResources().getString(R.string.clean_all_cleaned));
			storageFreeUnit.setText("");
			recoveredTitle.setVisibility(View.INVISIBLE);
		}
		else
		{
			pair = SizeFormatter.makeSize(storageFreed);
			storageFree.setText(pair.first);
			storageFreeUnit.setText(pair.second);
			recoveredTitle.setVisibility(View.VISIBLE);
		}
		
		if(NetUtils.isNetworkConnected(CleanResultActivity.this))
		{
			// Report used storage before and after cleaning
			HttpRequestTask.RequestParams params = new HttpRequestTask.RequestParams(AppConstants.URL_RATE, AppConstants.HTTP_METHOD_POST);
	        params.params.put("type", "clean");
	        // "after" is total minus available, and "before" adds the freed amount back. For
	        // example, total 32000, available 12000 and freed 500 give after 20000 and before
	        // 20500.
	        params.params.put("before", String.valueOf(storageTot - storageAvail + storageFreed));
	        params.params.put("after", String.valueOf(storageTot - storageAvail));
			
	        ServerMessageTask task = new ServerMessageTask(CleanResultActivity.this);
	        // The thread pool executor runs the post alongside other AsyncTasks instead of queuing
	        // behind them on the serial default.
	        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		
		LinearLayout linearDClean = (LinearLayout) findViewById(R.id.linear_dclean_go);
		// After a deep clean the ad replaces the deep clean link. Any other type shows the link.
		if(freedType == AppConstants.RESULT_DEEP_CLEAN)
		{
			showAd("ca-app-pub-0000000000000000/0000000000");
			linearDClean.setVisibility(View.GONE);
		}
		else
		{
			linearDClean.setVisibility(View.VISIBLE);
			linearDClean.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This screen finishes after starting deep clean, so going back from deep
					// clean skips the result screen.
					Intent intent = new Intent(CleanResultActivity.this, DeepCleanActivity.class);
					CleanResultActivity.this.startActivity(intent);
					CleanResultActivity.this.finish();
					tracker.send(new HitBuilders.EventBuilder()
	    					.setCategory("CleanResult")
	    					.setAction("goto_dclean")
	    					.setLabel("show")
	    					.build());
				}
			});
		}
	}
	
	private void showAd(String placementId){
	}
}
