// Stand-in for the Mobvista SDK's logger (the SDK is not served): android.util.Log.
package com.mobvista.msdk.base.utils;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
