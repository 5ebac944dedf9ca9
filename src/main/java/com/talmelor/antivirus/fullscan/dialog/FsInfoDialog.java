package com.talmelor.antivirus.fullscan.dialog;

import android.app.Dialog;
import android.content.Context;

import com.talmelor.antivirus.fullscan.adapter.FullScanAdapterProxy;
import com.talmelor.antivirus.fullscan.model.FullScanItem;

public class FsInfoDialog extends Dialog {

	public FsInfoDialog(Context context, FullScanItem item, FullScanAdapterProxy proxy) {
		super(context);
	}
}
