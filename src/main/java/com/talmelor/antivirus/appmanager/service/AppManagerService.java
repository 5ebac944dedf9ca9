package com.talmelor.antivirus.appmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppManagerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
