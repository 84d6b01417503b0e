/*
 * Writes crash-module messages to Android's log under one tag, at info, warning and error level.
 */
package com.bytedance.tea.crash.util;

import android.util.Log;

public final class CrashLogger {

    private static final String TAG = "TeaCrash";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(Throwable t) {
        Log.w(TAG, t);
    }

    public static void error(Throwable t) {
        // The message is empty, so only the throwable and its stack trace show.
        Log.e(TAG, "", t);
    }
}
