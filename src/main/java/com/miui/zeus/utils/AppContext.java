/*
 * Process-wide holder for the application context, a main-thread Handler and one background
 * Handler. init stores the application form of the given context. The handlers are created on
 * first use with double-checked locking, and the volatile fields let other threads see them once
 * set.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.miui.zeus.utils.device.DeviceUtils;

public final class AppContext {
    private static final String TAG = "AppContext";
    /**
     * Null until init runs, so getContext and getAppVersion depend on init having been called.
     */
    private static volatile Context context;
    private static volatile Handler mainHandler;
    private static volatile Handler workHandler;

    private AppContext() {
    }

    public static void init(Context ctx) {
        context = DeviceUtils.toApplicationContext(ctx);
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (AppContext.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static Handler getWorkHandler() {
        if (workHandler == null) {
            synchronized (AppContext.class) {
                if (workHandler == null) {
                    // getLooper waits until the started thread has prepared its looper.
                    HandlerThread thread = new HandlerThread(TAG);
                    thread.start();
                    workHandler = new Handler(thread.getLooper());
                }
            }
        }
        return workHandler;
    }

    public static boolean isDebugEnabled() {
        return DeviceUtils.isDebugBuild();
    }

    public static String getAppVersion() {
        return DeviceUtils.getCurrentVersionName(context);
    }
}
