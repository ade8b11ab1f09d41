/*
 * Writes every message at debug level under one fixed tag.
 */
package com.xiaomi.game.plugin.stat.log;

import android.util.Log;

public class StatLogger {
    private static final String TAG = "StatLogger";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
