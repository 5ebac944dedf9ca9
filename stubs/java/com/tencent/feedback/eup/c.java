/*
 * Stand-in for the entry class of an older Tencent crash SDK, which no registry serves. Its two
 * set-up calls only note that they ran.
 */
package com.tencent.feedback.eup;

import android.content.Context;
import android.util.Log;

public class c {

    public static void a(Context context) {
        Log.d("eup", "crash SDK stand-in initialised");
    }

    public static void a(Context context, String tombDir, boolean enabled) {
        Log.d("eup", "crash SDK stand-in, native crashes in " + tombDir);
    }
}
