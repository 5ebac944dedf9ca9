package com.talmelor.antivirus.appmanager.dialog;

import android.app.Dialog;
import android.content.Context;

import com.talmelor.antivirus.appmanager.struct.AppInfo;

public class ManagerInfoDialog extends Dialog {

	public ManagerInfoDialog(Context context, AppInfo appInfo) {
		super(context);
	}
}
