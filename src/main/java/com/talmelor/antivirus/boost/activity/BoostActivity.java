/*
 * Shows device memory use on a circular gauge, refreshes it once a second on the main thread, and
 * on a tap runs an external boost command on a worker thread, then reports how much available
 * memory grew. The refresh runnable, the worker and the screen share the volatile boosting and
 * stopped flags: refreshing pauses while a boost runs and ends once stopped is set by back,
 * navigation or destroy. A touch listener and two self-reposting runnables collapse or expand the
 * gauge panel to reveal a second layout, with panelState tracking the panel. onCreate must run
 * first, since it sets the ActivityManager, total memory and views that every other member reads.
 */
package com.talmelor.antivirus.boost.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.MyApplication;
import com.talmelor.antivirus.aisecurity.activity.BaseActivity;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.aisecurity.util.SizeFormatter;
import com.talmelor.antivirus.boost.util.BoostUtil;
import com.talmelor.antivirus.boost.view.CircleProgress;
import com.talmelor.antivirus.deepclean.activity.DeepCleanActivity;
import com.talmelor.antivirus.gameboost.activity.GameBoostActivity;
import com.talmelor.antivirus.main.activity.MainActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BoostActivity extends BaseActivity {

	private CircleProgress circleProgress = null;
	private Handler handler = new Handler();
	private long totalMemory = 0;
	/**
	 * Set on the main thread by a tap and cleared by the worker thread; it stops a second worker
	 * from starting and pauses updateMemoryTask while the command runs.
	 */
	private volatile boolean boosting = false;
	/**
	 * Once true, updateMemoryTask returns without reposting itself; only onCreate sets it back to
	 * false.
	 */
	private volatile boolean stopped = false;
	private ActivityManager activityManager = null;
	private TextView availMemText = null;
	private TextView freeMemText = null;
	/**
	 * Text for the freed amount, either from SizeFormatter after a boost or from the launching
	 * intent's "num" extra; "0M" means there is nothing to show.
	 */
	private String freedSize = "0M";
	private ScrollView scrollView;
	private int circleMaxHeight;
	/**
	 * 0 means expanded, 1 means a collapse or expand animation is settling after the finger lifts,
	 * 2 means collapsed; touch dragging is handled only in state 2.
	 */
	private int panelState = 0;
	private LinearLayout moreLayout;
	private LinearLayout circleView;
	private ViewGroup.LayoutParams circleLayoutParams;
	public Tracker tracker;
	private BoostUtil boostUtil;
	
	/**
	 * Each call fills a fresh MemoryInfo, so activityManager must already be set by onCreate.
	 */
	private long getTotalMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return mi.totalMem;
	}
	
	private long getAvailableMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return mi.availMem;
	}
	
	private Runnable updateMemoryTask = new Runnable() {
		
		public void run() {
			if(boosting || stopped) return;
			long availMem = getAvailableMemory();
			// Multiplying before dividing keeps integer precision, for example total 4096 MB and
			// available 1024 MB give 3072 * 100 / 4096 = 75 percent.
			long usedPercent = (totalMemory - availMem) * 100 / totalMemory;
	        availMemText.setText(String.format(getResources().getString(R.string.boost_available_memory), 
	        		                                                  ((availMem / 1024 / 1024) + "M")));
	        circleProgress.enqueueProgress((int) usedPercent);
	        circleProgress.invalidate();
			// The one-second chain continues only while neither flag is set; after a boost the
			// worker posts this task again to restart it.
			handler.postDelayed(updateMemoryTask, 1000);
		}

	};
	
	private View.OnClickListener boostClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Boost").setAction("boost_click").setLabel("boost")
                    .build());
			LogUtil.d("devuser", String.format("mBoosting:%b, isAnimationing:%b", boosting, circleProgress.isAnimating()));
			
			// Taps during a gauge animation are ignored entirely, so a boost cannot start
			// mid-animation.
			if(!circleProgress.isAnimating()) {
				circleProgress.enqueueProgress(0, circleProgress.getProgress());
				if(!boosting) {
					boosting = true;
					new Thread(boostRunnable).start();
					// Increments a preference counter once for each boost actually started, not
					// for each tap.
					int rateCnt = AppUtils.getPreferences(BoostActivity.this, "RATE_CNT", 0);
					rateCnt ++;
					AppUtils.setPreferences(BoostActivity.this, "RATE_CNT", rateCnt);
				}
			}
		}
	};
	Runnable boostRunnable = new Runnable() {
		@Override
		public void run() {
			// The argument is 80 percent of available memory, capped at 900 MB and converted to
			// MB, for example 2000 MB available gives 1600, capped to 900, while 500 MB gives 400.
			long availMem =  (long) (getAvailableMemory() * 0.8);
			if(availMem > 900 * 1024 * 1024) {
				availMem = 900 * 1024 * 1024;
			}
			availMem /= (1024 * 1024);
			LogUtil.d("devuser", "availMem:" + availMem);
			// Snapshot taken before the command so the difference afterwards can be reported as
			// freed memory.
			long avail1 = getAvailableMemory();
			try {
				String boostCmd = MyApplication.sBoostExecutable + " " + availMem;
				// waitFor blocks this worker thread until the process exits; any exception is only
				// logged so the flag reset and report below still happen.
				Runtime.getRuntime().exec(boostCmd).waitFor();
			} catch (Exception e) {
				LogUtil.e("antivirus", "boost", e);
			} 
			LogUtil.d("devuser", "Boost finished");
			// Clearing the flag before posting is what lets updateMemoryTask pass its guard again,
			// since it returned without reposting while boosting was true.
			boosting = false;
			handler.post(updateMemoryTask);
			long avail2 = getAvailableMemory();
			long free = avail2 - avail1;
			// Available memory can drop during the command if other processes allocate, so a
			// negative difference is reported as zero.
			if(free < 0) free = 0; 
			freedSize = SizeFormatter.makeSizeToString(free);
			showFreedMemory();
		}
		
	};
	
	private void showFreedMemory() {
		// Called from the worker thread, so the view changes and the rate dialog are moved onto
		// the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				freeMemText.setText(Html.fromHtml(String.format(getResources().getString(R.string.boost_free_memory), freedSize)));
				Animation anim = AnimationUtils.loadAnimation(BoostActivity.this, R.anim.anim_bubble);
				freeMemText.startAnimation(anim);
				boostUtil.showRateDialog();
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		// Setting the flag first makes the pending updateMemoryTask end its chain instead of
		// touching views after leaving.
		stopped = true;
		super.onBackPressed();
	}
	
	private Runnable collapseRunnable = new Runnable() {
		public void run() {
			// Each 10 ms tick shrinks the gauge by 100 px, fading it out; below half height the
			// second layout fades in, and below 100 px the gauge is hidden and the panel counts as
			// collapsed.
			int circleHeight = circleView.getHeight();
			if(circleHeight < 100) {
				panelState = 2;
				circleView.setVisibility(View.GONE);
				moreLayout.setVisibility(View.VISIBLE);
				moreLayout.setAlpha(1f);
				circleLayoutParams.height = 0;
				circleView.setLayoutParams(circleLayoutParams);
			} else if(circleHeight < circleMaxHeight / 2) {
				moreLayout.setVisibility(View.VISIBLE);
				moreLayout.setAlpha(1f - (float)circleHeight / circleMaxHeight);
				circleView.setAlpha((float)circleHeight / circleMaxHeight);
				circleLayoutParams.height = circleHeight - 100;
				circleView.setLayoutParams(circleLayoutParams);
				handler.postDelayed(collapseRunnable, 10);
			} else {
				circleView.setAlpha((float)circleHeight / circleMaxHeight);
				circleLayoutParams.height = circleHeight - 100;
				circleView.setLayoutParams(circleLayoutParams);
				handler.postDelayed(collapseRunnable, 10);
			}
		}
	};
	
	private Runnable expandRunnable = new Runnable() {
		public void run() {
			// Grows the gauge by 100 px each 10 ms tick while cross-fading the layouts, then snaps
			// to exactly circleMaxHeight and hides the second layout once it reaches or passes
			// that height.
			int circleHeight = circleView.getHeight();
			if(circleHeight >= circleMaxHeight) {
				panelState = 0;
				circleView.setVisibility(View.VISIBLE);
				moreLayout.setVisibility(View.GONE);
				circleLayoutParams.height = circleMaxHeight;
				circleView.setLayoutParams(circleLayoutParams);
			} else {
				circleView.setVisibility(View.VISIBLE);
				moreLayout.setVisibility(View.VISIBLE);
				moreLayout.setAlpha(1f - (float)circleHeight / circleMaxHeight);
				circleView.setAlpha((float)circleHeight / circleMaxHeight);
				circleLayoutParams.height = circleHeight + 100;
				circleView.setLayoutParams(circleLayoutParams);
				handler.postDelayed(expandRunnable, 10);
			}
		}
	};
	
	private float lastTouchY = 0;
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches are consumed without effect unless the panel is collapsed, so dragging
			// cannot resize it while expanded or animating.
			if(panelState != 2) {
				return true;
			}
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Zero is treated as having no previous point, which is what ACTION_UP resets it
				// to, so the first move after a lift produces no jump.
				if(lastTouchY == 0) {
					lastTouchY = event.getY();
				}
				float moveY = event.getY() - lastTouchY;
				lastTouchY = event.getY();
				int circleHeight = circleView.getHeight();
				if(moveY > 0) { //expand
					// Dragging down expands the gauge only when the scroll view is at its top;
					// otherwise the event is left for scrolling.
					if(scrollView.getScrollY() > 0) {
						return false;
					}
					if(circleHeight >= circleMaxHeight) {
						circleView.setVisibility(View.VISIBLE);
						circleView.setAlpha(1);
						circleLayoutParams.height = circleMaxHeight;
						circleView.setLayoutParams(circleLayoutParams);
						moreLayout.setVisibility(View.GONE);
						panelState = 0;
						return true;
					} else {
						circleView.setVisibility(View.VISIBLE);
						circleView.setAlpha((float)circleHeight / circleMaxHeight);
						moreLayout.setAlpha(1f - (float)circleHeight / circleMaxHeight);
						circleLayoutParams.height = (int) moveY + circleHeight;
						circleView.setLayoutParams(circleLayoutParams);
					}
				} else if(moveY < 0) {
					// A drag that would give a negative height leaves the panel collapsed without
					// changing the layout.
					if((int) moveY + circleHeight < 0) { //collapsed
						panelState = 2;
					} else {
						circleView.setVisibility(View.VISIBLE);
						circleView.setAlpha((float)circleHeight / circleMaxHeight);
						moreLayout.setAlpha(1f - (float)circleHeight / circleMaxHeight);
						circleLayoutParams.height = (int) moveY + circleHeight;
						circleView.setLayoutParams(circleLayoutParams);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				lastTouchY = 0;
				panelState = 1;
				// On release, a gauge under one third of its full height animates closed, anything
				// taller animates back open.
				if(circleView.getHeight() < circleMaxHeight / 3) { //collapse
					handler.postDelayed(collapseRunnable, 10);
				} else {
					handler.postDelayed(expandRunnable, 10); //back to expanded state
				}
				return false;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boost);
		tracker = getTracker();

		((TextView) findViewById(R.id.text_title)).setText(getResources().getString(R.string.title_boost));
		((LinearLayout) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopped = true;
				finish();
				Intent intent = new Intent(BoostActivity.this, MainActivity.class);
				startActivity(intent);
				
			}
		});
		
		((LinearLayout) findViewById(R.id.boost_goto_page)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopped = true;
				finish();
				Intent intent = new Intent(BoostActivity.this, GameBoostActivity.class);
				startActivity(intent);
				tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Boost").setAction("goto_game_boost").setLabel("show")
				.build());
			}
		});
		
		int height = getWindowManager().getDefaultDisplay().getHeight();   // 屏幕高度（像素）
		
		// Reset because a previous stop leaves the flag set.
		stopped = false;
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		totalMemory = getTotalMemory();
		circleProgress = (CircleProgress) findViewById(R.id.progress_view);
		TextView totalMemText = (TextView) findViewById(R.id.text_total_mem);
		availMemText = (TextView) findViewById(R.id.text_avali_mem);
		Button boostButton = (Button) findViewById(R.id.button_boost);
		freeMemText = (TextView) findViewById(R.id.text_free_mem);
		moreLayout = (LinearLayout) findViewById(R.id.boost_more);
		circleView = (LinearLayout) findViewById(R.id.circle_view);
		circleLayoutParams = circleView.getLayoutParams();
		scrollView = (ScrollView)findViewById(R.id.boost_scorll);
		boostUtil = new BoostUtil(this);

        totalMemText.setText(String.format(getResources().getString(R.string.boost_total_memory), 
        		(((totalMemory / 1024 / 1024) + "M"))));
		availMemText.setText(String.format(getResources().getString(R.string.boost_available_memory), 
				getAvailableMemory() / 1024 / 1024 + "M" ));
		circleProgress.setOnClickListener(boostClickListener);
		boostButton.setOnClickListener(boostClickListener);
		ViewGroup.MarginLayoutParams boostBtnLayoutParams = (ViewGroup.MarginLayoutParams) boostButton.getLayoutParams();
		
		int[] scoreSize = BoostUtil.unDisplayViewSize(scrollView);
		int[] boostSize = BoostUtil.unDisplayViewSize(boostButton);
        
        // The button's top margin is the screen height minus the measured scroll content and four
        // button heights, for example 1920 - 1200 - 4 * 120 = 240 px; a negative result falls back
        // to 40 px.
        int remainSpace= height - scoreSize[1] - boostSize[1] * 4;
        if(remainSpace < 0) {
        	remainSpace = 40;
        }
        
        boostBtnLayoutParams.setMargins(boostBtnLayoutParams.leftMargin, remainSpace,
        		                        boostBtnLayoutParams.rightMargin, 0);
        boostButton.setLayoutParams(boostBtnLayoutParams);
        
        // Sets the starting value directly rather than queueing it, so the gauge opens at the
        // current usage.
        int usedPercent = (int) ((totalMemory - getAvailableMemory()) * 100 / totalMemory);
        circleProgress.setProgress(usedPercent);
        handler.post(updateMemoryTask);
        
        // A missing extras bundle or "num" extra makes this block throw; the exception is printed
        // and onCreate carries on without showing a freed amount.
        try {
        	Intent intent = getIntent();
        	Bundle bundle = intent.getExtras();
    		freedSize = bundle.getString("num");
    		if (!freedSize.equals("0M")){
    			freeMemText.setText(Html.fromHtml(String.format(getResources().getString(R.string.boost_free_memory), freedSize)));
    			Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_bubble);
    			freeMemText.startAnimation(anim);
    		}
        }catch(Exception e) {
        	e.printStackTrace();
        }
        
        ((LinearLayout)findViewById(R.id.app_show_item_clean_layout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder()
	            .setCategory("Boost").setAction("goto_dclean").setLabel("show")
	            .build());
				Intent intent = new Intent(BoostActivity.this, DeepCleanActivity.class);
				startActivity(intent);
			}
        });
        
        ((LinearLayout)findViewById(R.id.app_show_item_applock_layout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Boost").setAction("goto_applock").setLabel("show")
                .build());
				AppUtils.launchApp(BoostActivity.this, AppConstants.PackageNameApplock);
			}
        });
	}
	
	private Runnable showAdRunnable = new Runnable() {
		@Override
		public void run() {
			LinearLayout adLayout = ((LinearLayout) findViewById(R.id.app_show_ad_layout));
	        boostUtil.prepareLayout(adLayout);
		}
	};
	
	@Override
	public void onDestroy() {
		// Marks the activity stopped so a refresh already queued on the handler ends instead of
		// reposting.
		stopped = true;
		super.onDestroy();
	}
}
