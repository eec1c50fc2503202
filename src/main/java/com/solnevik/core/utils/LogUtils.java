/*
 * Thin wrappers over android.util.Log: the one-argument d and e log under the tag Solnevik, and
 * every form passes the message through String.valueOf, so a null message is logged as the text
 * null.
 */
package com.solnevik.core.utils;

import android.util.Log;

/**
 * android.util.Log with a default tag for the one-argument forms.
 */
public class LogUtils {
    private static final String TAG = "Solnevik";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
