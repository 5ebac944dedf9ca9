/*
 * Turns the stored list position into a Locale and writes it into both the given context's
 * resources and the application's, recording its language code in AppConstants.sLanguage.
 * restartApp then relaunches a screen in a fresh task so it is built again under the new locale.
 */
package com.talmelor.antivirus.setting.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.talmelor.antivirus.aisecurity.AppConstants;
import com.talmelor.antivirus.aisecurity.util.AppUtils;

import java.util.Locale;

/**
 * Applies the language picked in LanguageActivity. The stored LANGUAGE_SELECTED is a position in
 * that screen's list; 0 follows the system.
 */
public class LanguageHelper {

	/**
	 * Order must follow LanguageActivity's list; index 0 is null and never read, because 0 means
	 * the system locale.
	 */
	private static final Locale[] LOCALES = { null, Locale.ENGLISH, new Locale("ar"), Locale.GERMAN,
			new Locale("el"), new Locale("es", "ES"), Locale.FRENCH, new Locale("in"), Locale.ITALIAN,
			Locale.JAPANESE, Locale.KOREAN, new Locale("pl"), new Locale("pt", "BR"), new Locale("ru"),
			new Locale("th"), new Locale("tr"), new Locale("uk"), new Locale("vi"),
			Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE };

	private static boolean apply(Resources resources, Locale locale) {
		Configuration config = resources.getConfiguration();
		if (locale.equals(config.locale)) {
			return false;
		}
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		return true;
	}

	/**
	 * Puts the stored language into the context's and the app's resources. Returns whether it
	 * changed them.
	 */
	public static boolean isSwitchLanguage(Context context) {
		int index = AppUtils.getPreferences(context, "LANGUAGE_SELECTED", 0);
		// Out-of-range values also fall back to the system locale; for example, 5 gives es_ES and
		// 25 gives the system's locale.
		Locale locale = (index > 0 && index < LOCALES.length) ? LOCALES[index]
				: Resources.getSystem().getConfiguration().locale;
		boolean changed = apply(context.getResources(), locale);
		// |= rather than || so the application's resources are updated even when the context's
		// already changed.
		changed |= apply(context.getApplicationContext().getResources(), locale);
		AppConstants.sLanguage = locale.getLanguage();
		return changed;
	}

	/**
	 * Clears the task and starts the given screen in it.
	 */
	public static void restartApp(Context context, Class<?> activity) {
		Intent intent = new Intent(context, activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
