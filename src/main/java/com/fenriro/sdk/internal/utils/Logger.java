/*
 * Sends error and wtf-level logs to Android's Log under one fixed tag.
 */
package com.fenriro.sdk.internal.utils;

import android.util.Log;

public final class Logger {
    private static final String TAG = "FenriroPlayer";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void wtf(Throwable throwable) {
        Log.wtf(TAG, throwable);
    }

    private Logger() {}
}
