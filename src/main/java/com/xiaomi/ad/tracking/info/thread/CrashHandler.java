package com.xiaomi.ad.tracking.info.thread;

import android.text.TextUtils;
import android.util.Log;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.device.DeviceUtils;
import com.xiaomi.ad.tracking.PluginTracker;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler handler;
    private static final String TAG = XorDecryptor.decrypt("", "");
    private static final String CATEGORY = XorDecryptor.decrypt("", "");
    private static final String STACK_FILTER = XorDecryptor.decrypt("", "");

    public CrashHandler() {
    }

    public CrashHandler(Thread.UncaughtExceptionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (DeviceUtils.isMainThread()) {
            // Only matching stack traces are tracked; the crash is then passed on to the next handler.
            String stacktrace = Log.getStackTraceString(e);
            if (!TextUtils.isEmpty(stacktrace) && stacktrace.contains(STACK_FILTER)) {
                PluginTracker.getInstance().trackException(AppContext.getContext(), TAG, CATEGORY, e);
            }

            if (handler != null) {
                handler.uncaughtException(t, e);
            } else {
                Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        } else {
            PluginTracker.getInstance().trackException(AppContext.getContext(), TAG, CATEGORY, e);
        }
    }
}
