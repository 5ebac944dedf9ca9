/*
 * Shows a rate-the-app dialog on the boost screen when the stored rating preferences allow it, and
 * sends analytics events when the dialog appears and when its positive button is clicked. A static
 * helper measures a view before layout. The constructor's context supplies preferences, resources
 * and the dialog. Both showRateDialog and the click listener cast it to BoostActivity to reach its
 * tracker and finishing state, so it must be that activity.
 */
package com.talmelor.antivirus.boost.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.AppUtils;
import com.talmelor.antivirus.aisecurity.util.LogUtil;
import com.talmelor.antivirus.aisecurity.dialog.ComDialogFormat;
import com.talmelor.antivirus.aisecurity.struct.RateRecord;
import com.talmelor.antivirus.boost.activity.BoostActivity;
import com.google.android.gms.analytics.HitBuilders;

public class BoostUtil {
    private Context context;
	
    public BoostUtil(Context context) {
        this.context = context;
    }

    /**
     * Measures with UNSPECIFIED specs on both axes, so the result is the view's desired size with
     * no parent limits, even before any layout pass; returns {width, height}.
     */
    public static int[] unDisplayViewSize(View view) {
        int[] wh = new int[2];
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        wh[0] = view.getMeasuredWidth();
        wh[1] = view.getMeasuredHeight();
        return wh;
    }

    public void prepareLayout(LinearLayout layout) {
    }
    
    /**
     * Opens the app's rating flow, then sends a boost_rate_click event; any exception, including
     * one from the tracker, is logged and swallowed so the click cannot crash the screen.
     */
    private DialogInterface.OnClickListener rateClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                AppUtils.rateApp(context);
                ((BoostActivity) context).tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Rate")
                        .setAction("boost_rate_click")
                        .setLabel("rate")
                        .build());
            }
            catch (Exception e) {
                LogUtil.e("antivirus", "", e);
            }
        }
    }; 
    
    public void showRateDialog() {
        boolean bFirstRate = AppUtils.getPreferences(context, "IS_FIRST_RATE", false);
        int iRateCnt = AppUtils.getPreferences(context, "RATE_CNT", 0);
        // Shows only if the user has not rated yet and the stored count leaves remainder 3 modulo
        // 30, so counts 3, 33 and 63 show it while 4 or 30 do not.
        if (bFirstRate || iRateCnt % 30 != 3) {
            return;
        }
        ComDialogFormat dialog = new ComDialogFormat(context);
        if (dialog != null) {
            dialog.setLayoutIds(R.layout.rate_dialog, R.id.rate_title, 
                    R.id.rate_message, R.id.positive_button, R.id.negative_button);
            dialog.setTitleText(context.getResources().getString(R.string.rate_view_love));
            RateRecord record = new RateRecord(context);
            dialog.setMessageText(record.getRateMessage());
            dialog.setPositiveButton(context.getResources().getString(R.string.rate_dialog_ok), rateClickListener);
            dialog.setNegativeButton(context.getResources().getString(R.string.rate_dialog_no), null);
            // Both the show call and its analytics event are skipped while the activity is
            // finishing.
            if (!((BoostActivity) context).isFinishing()) {
                dialog.show();
                ((BoostActivity) context).tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Rate")
                        .setAction("boost_rate_show")
                        .setLabel("rate_show")
                        .build());
            }
        }
    }
}
