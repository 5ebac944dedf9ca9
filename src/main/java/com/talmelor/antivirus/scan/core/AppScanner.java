package com.talmelor.antivirus.scan.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.talmelor.antivirus.scan.activity.ScanVirusProxy;

public class AppScanner {

	public AppScanner(Context context, PackageManager packageManager, ScanVirusProxy proxy) {
	}

	public void scan() {
	}

	public void stop() {
	}
}
