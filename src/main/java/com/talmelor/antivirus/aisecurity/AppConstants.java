/*
 * Holds shared constants: notification IDs, SharedPreferences keys, server and page URLs, message
 * codes and static fields describing the running app. The s-prefixed fields start empty or zero
 * and are filled by MyApplication.onCreate, so reads made before that, or after a failed package
 * lookup there, see the defaults. URL_SCAN is the endpoint AIScanner posts to, and the HTTP_METHOD
 * values select the branch taken in HttpRequestTask.doRequest.
 */
package com.talmelor.antivirus.aisecurity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.talmelor.antivirus.aisecurity.util.AppUtils;

public class AppConstants {
	public static final String INTENT_FREED_STORAGE  = "INTENT_STORAGE_FREED";
	public static final String RESULT_CLEAN = "RESULT_CLEAN";

	/**
	 * Posting two notifications with the same ID replaces the first, so new IDs must not collide
	 * with these (0, 2, 10, 5, 20 and 21 in decimal).
	 */
	public static final int    NOTIFICATION_ALARM = 0x0;
	public static final int    NOTIFICATION_SCAN_SERVICE = 0x2;
	public static final int    NOTIFICATION_HOME_SERVICE = 0x0000000A;
	public static final int    NOTIFICATION_PHONE_BLOCK = 0x00000005;
	public static final int    NOTIFICATION_ONGOING = 0x00000014;
	public static final int    NOTIFICATION_WIFI_SHOW = 0x00000015;

	/**
	 * Preference KEY
	 */
	public static final String RATE_CNT = "RATE_CNT";
	/**
	 * Stored preference data is bound to the string values, not the constant names, so changing a
	 * value orphans what users already saved. Several values differ from their names:
	 * IS_FIRST_SCAN holds "SETTING_IS_FIRST_SCAN" while IS_FIRST_SCAN_OVER holds "IS_FIRST_SCAN",
	 * so the two must not be swapped.
	 */
	public static final String FORMS_CNT = "FORMS_CNT";
	public static final String IS_FIRST_SCAN = "SETTING_IS_FIRST_SCAN";
	public static final String PACKAGE_SIZE_TIME = "PACKAGE_SIZE_TIME";
	public static final String AUTO_CLEAN = "AUTO_CLEAN";
	public static final String DCLEAN_THUM_SIZE = "DCLEAN_THUM_SIZE";
	public static final String DCLEAN_THUM_ISDEL = "DCLEAN_THUM_ISDEL";
	public static final String SAFE_BROWSING = "SAFE_BROWSING";
	public static final String SUSPICIOUS_COUNT = "SUSPICIOUS_COUT";
	public static final String CALL_BLOCKING_COUNT = "CALL_BLOCKING_COUNT";
	public static final String RESOLVE_COUNT = "RESOLVE_COUNT";
	public static final String IS_FIRST_RATE = "IS_FIRST_RATE";
	public static final String IS_FIRST_FORMS = "IS_FIRST_FORMS";
	public static final String IS_FIRST_DCLEAN = "IS_FIRST_DCLEAN";
	public static final String IS_FIRST_SCAN_OVER = "IS_FIRST_SCAN";
	public static final String SUSPICIOUS_LIST = "SUSPICIOUS LIST";
	public static final String IS_FIRST_VISIT_BROWSER = "IS_FIRST_VISIT_BROWSER";
	public static final String SUSPICIOUS_CLIPBOARD = "Clipboard Privacy";
	public static final String SUSPICIOUS_SEARCH_HISTORY = "Search History Privacy";
	public static final String SUSPICIOUS_BROWSER_HISTORY = "Browser History Privacy";
	public static final String SUSPICIOUS_JUNK_FILES = "Junk Files";
	public static final String SETTING_CLIPBOARD = "SETTING_CLIPBOARD";
	public static final String SETTING_SEARCH_HISTORY = "SETTING_SEARCH_HISTORY";
	public static final String SETTING_BROWER_HISTORY = "SETTING_BROWER_HISTORY";
	public static final String SETTING_REAL_TIME_PROTECTION = "SETTING_REAL_TIME_PROTECTION";
	public static final String ANTI_ANSOMWARE = "ANTI_ANSOMWARE";
	public static final String SETTING_AUTO_CLEAN_SWITCH = "SETTING_AUTO_CLEAN_SWITCH";
	public static final String WIFI_LAST_NAME = "WIFI_LAST_NAME";
	public static final String WIFI_LAST_TIME = "WIFI_LAST_TIME";
	public static final String IS_FIRST = "SETTING_IS_FIRST";
	public static final String LOCK_TYPE = "LOCK_TYPE";
	public static final String APPLOCK_LOCK = "APPLOCK_LOCK";
	public static final String NOTIFICATION_IS_OPEN = "NOTIFICATION_IS_OPEN";
	public static final String NOTIFICATION_STYLE = "NOTIFICATION_STYLE";
	public static final String IS_CALL_BLOCKING = "IS_CALL_BLOCKING";
	public static final String IS_FIRST_SET_LANGUAGE = "IS_FIRST_SET_LANGUAGE";
	public static final String LANGUAGE_SELECTED = "LANGUAGE_SELECTED";
	public static final String LANGUAGE_DEFAULT = "LANGUAGE_DEFAULT";
	public static final String NOTIFICATION_STYLE_DARK = "NOTIFICATION_STYLE_DARK";
	public static final String NOTIFICATION_STYLE_LIGHT = "NOTIFICATION_STYLE_LIGHT";
	public static final String NOTIFICATION_WIFI_IS_OPEN = "NOTIFICATION_WIFI_IS_OPEN";
	public static final String IS_CREATE_GAME_BOOST = "GAME_BOOST_IS_CREATE";

	public static void setNotificationIsOpen(Context context, boolean isOpen) {
		AppUtils.setPreferences(context, NOTIFICATION_IS_OPEN, isOpen);
	}

	public static boolean getNotificationIsOpen(Context context) {
		// Returns false when the preference was never written, so notifications count as off until
		// setNotificationIsOpen(true) is called.
		boolean show = AppUtils.getPreferences(context, NOTIFICATION_IS_OPEN, false);
		return show;
	}

	public static final String DOMAIN = "https://avcloud.vendor.example";
	public static final String URL_EULA = "http://www.vendor.example/deepantivirus/policy/eula.html";
	public static final String URL_PrivacyPolicy = "http://www.vendor.example/deepantivirus/policy/privacy.html";
	/**
	 * Built from DOMAIN at class load, so changing DOMAIN moves the scan, stat, rate and
	 * browser-scan endpoints together.
	 */
	public static final String URL_SCAN = DOMAIN + "/query";
	public static final String URL_STAT = DOMAIN + "/stat";
	public static final String URL_RATE = DOMAIN + "/rate";
	public static final String URL_FORMS = "https://goo.gl/forms/exampleform";
	public static final String URL_FACEBOOK = "https://goo.gl/examplelink";
	public static final String PackageNameApplock = "com.cleanmaxdev.applock.lockapps";
 	public static final String URL_GAME_RECOMMEND = "http://avcloud.vendor.example/game/index";
	/**
	 * Each Intent is created once when the class loads and shared by every caller; adding flags or
	 * extras to one changes it for all later uses.
	 */
	public static final Intent FacebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-page/"));
	public static final Intent TwitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_team/"));

	public static final String URL_BROWSER_SCAN = DOMAIN + "/web/scan";
	public static final int MSG_FIRST_VISIT_BROWSER = 1001;
	public static final int MSG_SYSTEM_BROWSER = 1002;
	public static final int MSG_CHROME_BROWSER = 1003;
	public static final String[] URL_TEST = {"https://sites.google.com/site/example-site/_/rsrc/1484187711303/home/antivirus.png",
	"https://play.google.com"};

	/**
	 * These are the case labels in HttpRequestTask.doRequest; any other value sends no request
	 * there and yields null.
	 */
	public static final int HTTP_METHOD_GET = 0;
	public static final int HTTP_METHOD_POST = 1;

	public static final String INTENT_SCAN_COUNT = "INTENT_SCAN_COUNT";
	public static final int RESULT_JUNK_CLEAN  = 0;
	public static final int RESULT_DEEP_CLEAN = 1;

	/**
	 * sApkMd5 and sCertMd5 hold the MD5 of the installed APK file and of the first signing
	 * certificate; sLanguage, sPackageName and sVersionCode are added to every HttpRequestTask
	 * request.
	 */
	public static String sVersionName = "";
	public static String sCertMd5 = "";
	public static String sApkMd5 = "";
	public static String sLanguage = "";
	public static String sPackageName = "";
	public static int    sVersionCode = 0;

	/**
	 * Decoded from R.drawable.ic_default in MyApplication.onCreate and null before that.
	 */
	public static Bitmap sDefaultIcon = null;
}
