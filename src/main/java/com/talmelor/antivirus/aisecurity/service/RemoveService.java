package com.talmelor.antivirus.aisecurity.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RemoveService extends Service {

	public static final String REMOVE_TOTAL_SIZE = "REMOVE_TOTAL_SIZE";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
