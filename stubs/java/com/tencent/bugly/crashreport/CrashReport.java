/*
 * Stand-in for Bugly's crash reporter: the served SDK starts threads, loads a native library and
 * uploads to its vendor's servers at start. This one only notes that it was set up.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    /**
     * Ignores the context and the debug flag.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.d("CrashReport", "crash reporting stand-in, app id " + appId);
    }
}
