// Stand-in for the greenDAO-style ORM library: its static logger.
package com.xiaomi.greendao;

import android.util.Log;

public class DaoLog {
    private static final String TAG = "DaoLog";

    public static int i(String msg) {
        return Log.i(TAG, msg);
    }

    public static int i(String msg, Throwable th) {
        return Log.i(TAG, msg, th);
    }

    public static int w(String msg, Throwable th) {
        return Log.w(TAG, msg, th);
    }
}
