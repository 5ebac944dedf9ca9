/*
 * Filters package broadcasts and forwards the original action and package URI unchanged into
 * service intents, so both services read the package from getData().
 */
package com.talmelor.antivirus.aisecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talmelor.antivirus.aisecurity.service.RemoveService;
import com.talmelor.antivirus.appmanager.service.AppManagerService;

/**
 * Hands installs and removals, not replacements, on to AppManagerService, and removals also to
 * RemoveService. The package name travels as the intent's data, "package:<name>".
 */
public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An app update arrives as a removal plus an addition, both with EXTRA_REPLACING true;
		// skipping them keeps updates from counting as uninstalls and installs.
		if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) || intent.getData() == null) {
			return;
		}
		context.startService(new Intent(intent.getAction(), intent.getData(), context, AppManagerService.class));
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			context.startService(new Intent(intent.getAction(), intent.getData(), context, RemoveService.class));
		}
	}
}
