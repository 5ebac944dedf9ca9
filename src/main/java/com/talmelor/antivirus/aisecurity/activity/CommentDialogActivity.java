/*
 * Dialog-styled screen that asks for a rating: "no" just closes it, and "ok" opens the rating flow
 * through AppUtils.rateApp and then closes it.
 */
package com.talmelor.antivirus.aisecurity.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talmelor.antivirus.R;
import com.talmelor.antivirus.aisecurity.util.AppUtils;

public class CommentDialogActivity extends BaseActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comment_dialog);
        
        TextView noView = (TextView) findViewById(R.id.text_no);
        TextView okView = (TextView) findViewById(R.id.text_ok);
        
        noView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentDialogActivity.this.finish();
			}
		});
        okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.rateApp(CommentDialogActivity.this);
				CommentDialogActivity.this.finish();
			}
		});
    	
    }

}
