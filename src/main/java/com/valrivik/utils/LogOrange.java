/*
 * Wraps android.util.Log, and the one-argument forms use the tag "LogOrange".
 */
package com.valrivik.utils;

import android.util.Log;

import com.valrivik.BuildConfig;

/**
 * Log output, only when BuildConfig.LOG_DEBUG.
 */
public class LogOrange {
    private static final String TAG = "LogOrange";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            // String.valueOf passes a null message on as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
