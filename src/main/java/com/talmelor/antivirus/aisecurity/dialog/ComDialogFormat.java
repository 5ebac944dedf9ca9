/*
 * Builds the dialog in two phases. The setters only store ids, texts and listeners in fields.
 * onCreate, which runs when the dialog is first shown, inflates the layout and copies those values
 * into the views, so setters called after that change nothing on screen. bindButton wires both
 * buttons the same way, reporting BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener.
 */
package com.talmelor.antivirus.aisecurity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talmelor.antivirus.R;

/**
 * A title, a message and two buttons in a layout of the caller's choice. Without setLayoutIds it
 * uses rate_dialog. Either button dismisses the dialog after its listener ran.
 */
public class ComDialogFormat extends Dialog {

	/**
	 * Whatever layout is set must contain all four ids as TextViews, or onCreate fails on
	 * findViewById or on the cast.
	 */
	private int layoutId = R.layout.rate_dialog;
	private int titleId = R.id.rate_title;
	private int messageId = R.id.rate_message;
	private int positiveId = R.id.positive_button;
	private int negativeId = R.id.negative_button;

	/**
	 * Texts start empty, so an unset title or button shows blank instead of failing in setText.
	 */
	private String titleText = "";
	private String messageText = "";
	private String positiveText = "";
	private String negativeText = "";
	private DialogInterface.OnClickListener positiveListener = null;
	private DialogInterface.OnClickListener negativeListener = null;

	public ComDialogFormat(Context context) {
		super(context);
	}

	public void setLayoutIds(int layoutId, int titleId, int messageId, int positiveId, int negativeId) {
		this.layoutId = layoutId;
		this.titleId = titleId;
		this.messageId = messageId;
		this.positiveId = positiveId;
		this.negativeId = negativeId;
	}

	public void setTitleText(String text) {
		titleText = text;
	}

	public void setMessageText(String text) {
		messageText = text;
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
	}

	/**
	 * A null listener is allowed, in which case the button only dismisses the dialog.
	 */
	private void bindButton(int id, String text, final DialogInterface.OnClickListener listener, final int which) {
		TextView button = (TextView) findViewById(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(ComDialogFormat.this, which);
				}
				dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate and setContentView, since a window feature can't be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		((TextView) findViewById(titleId)).setText(titleText);
		((TextView) findViewById(messageId)).setText(messageText);
		bindButton(positiveId, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
		bindButton(negativeId, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
	}
}
