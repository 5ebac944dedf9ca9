/*
 * Shows a dialog with no title and two buttons. Each press is passed to an optional listener
 * supplied by the caller, and then the dialog closes itself. The listeners are read at click time,
 * so the setters work before or after show. The positive button reports which as 0 and the
 * negative as 1, each with a null dialog argument.
 */
package com.talmelor.antivirus.browser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talmelor.antivirus.R;

public class UrlSelectDialog extends Dialog {
	private Context context;

	private DialogInterface.OnClickListener positiveListener = null;
	private DialogInterface.OnClickListener negativeListener = null;
	
	public UrlSelectDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setPositiveListener(DialogInterface.OnClickListener listener) {
		positiveListener = listener;
	}
	
	public void setNegativeListener(DialogInterface.OnClickListener listener) {
		negativeListener = listener;
	}
	
	private View.OnClickListener positiveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When no listener was set, the press still dismisses the dialog.
			if(positiveListener != null) {
				positiveListener.onClick(null, 0);
			}
			UrlSelectDialog.this.dismiss();
		}
	};
	
	private View.OnClickListener negativeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(negativeListener != null) {
				negativeListener.onClick(null, 1);
			}
			UrlSelectDialog.this.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.url_select_dialog);

		TextView positiveButton = (TextView) findViewById(R.id.url_select_positive_button);
		TextView negativeButton = (TextView) findViewById(R.id.url_select_negative_button);
		
		positiveButton.setOnClickListener(positiveClickListener);
		negativeButton.setOnClickListener(negativeClickListener);
	}
}
