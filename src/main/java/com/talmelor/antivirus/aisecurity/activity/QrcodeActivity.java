/*
 * Screen whose content comes from its layout. Code only sets the title from a string resource and
 * makes the back button close the screen.
 */
package com.talmelor.antivirus.aisecurity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelor.antivirus.R;

public class QrcodeActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(getResources().getString(R.string.qr_code_title));
		
		final LinearLayout btBack = (LinearLayout) findViewById(R.id.button_back);
		btBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
