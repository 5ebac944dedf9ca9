/*
 * Builds a pinned-shortcut request from the given intent and hands it to ShortcutManager.
 */
package com.talmelor.antivirus.setting.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

/**
 * Asks the launcher to pin a home-screen shortcut.
 */
public class ShortcutCreator {

	/**
	 * Returns false when the launcher does not take pinned shortcuts.
	 */
	public boolean createShortcut(Context context, Intent intent, String name, int iconResId) {
		ShortcutManager manager = context.getSystemService(ShortcutManager.class);
		if (manager == null || !manager.isRequestPinShortcutSupported()) {
			return false;
		}
		// ShortcutInfo rejects an intent with no action, so ACTION_MAIN is set on the caller's
		// intent itself.
		if (intent.getAction() == null) {
			intent.setAction(Intent.ACTION_MAIN);
		}
		// The name serves as both ID and label, so one name maps to one shortcut.
		ShortcutInfo info = new ShortcutInfo.Builder(context, name)
				.setShortLabel(name)
				.setIcon(Icon.createWithResource(context, iconResId))
				.setIntent(intent)
				.build();
		return manager.requestPinShortcut(info, null);
	}
}
