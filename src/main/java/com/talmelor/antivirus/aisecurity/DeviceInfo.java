/*
 * Holds device identity: init reads the telephony device ID once at startup into a static field,
 * and getToken supplies the fixed token that HttpRequestTask sends as a cookie.
 */
package com.talmelor.antivirus.aisecurity;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.talmelor.antivirus.aisecurity.util.LogUtil;

public class DeviceInfo {

	private static String deviceId = "";
	private static String cachedValue = null;
	private static long cachedTime = 0;

	public static String getToken(){

		return "tocken";

	}

	public static void init(Context context)
	{

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			LogUtil.e("antivirus", "TelephonyManager Null" );
		}else {
			deviceId = tm.getDeviceId();
			LogUtil.d("antivirus", "sDeviceId:" + deviceId);
		}
	}

}
