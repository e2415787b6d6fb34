/*
 * Writes error and warning messages to the Android log under one fixed tag; no instance can be
 * made.
 */
package net.nend.android.internal.utilities;

import android.util.Log;

/** The library's log, written through android.util.Log. */
public final class Logger {
    private static final String TAG = "nend";

    private Logger() {
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
