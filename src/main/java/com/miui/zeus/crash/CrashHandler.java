package com.miui.zeus.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.Config;
import com.miui.zeus.utils.device.DeviceUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = XorDecryptor.decrypt("", "");
    private static final String PREFS_NAME = XorDecryptor.decrypt("", "");
    private static final String KEY_CRASH_COUNT = XorDecryptor.decrypt("", "");
    private static CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String appKey;
    private Context appContext;
    private SharedPreferences prefs;
    private int crashCount;
    private boolean initialized;

    private Set<String> keywords = Collections.synchronizedSet(new HashSet<String>());

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    private CrashHandler() {

    }

    private String buildThreadInfo(Thread t) {
        String currentThreadName = t.getName();
        if (!TextUtils.isEmpty(currentThreadName)) {
            currentThreadName = t.getName().replaceAll(XorDecryptor.decrypt("",""), XorDecryptor.decrypt("",""));
        }
        StringBuilder sb = new StringBuilder();
        sb.append(XorDecryptor.decrypt("","")).append(appKey)
                .append(XorDecryptor.decrypt("","")).append(DeviceUtils.getCurrentProcessName(appContext))
                .append(XorDecryptor.decrypt("","")).append(currentThreadName)
                .append(XorDecryptor.decrypt("","")).append(DeviceUtils.isDebugBuild())
                .append(XorDecryptor.decrypt("",""));

        return XorDecryptor.decrypt("","") + sb.toString();
    }

    private String stackTraceToString(Throwable throwable) {
        String logMsg = Log.getStackTraceString(throwable);
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.flush();

        return stringWriter.toString();
    }

    private void setCrashCount(int count) {
        crashCount = count;
        prefs.edit().putInt(KEY_CRASH_COUNT, crashCount).commit();
    }

    private boolean reportException(String threadInfo, Throwable throwable) {
        if (throwable == null || appContext == null) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", ""));
            return false;
        }
        String logMsg = stackTraceToString(throwable);

        if (TextUtils.isEmpty(logMsg)) {
            return false;
        }

        logMsg = threadInfo + "\n" + logMsg;
        if (!CollectionUtils.isEmpty(keywords)) {
            boolean matched = false;
            for (String keyword: keywords) {
                if (logMsg.contains(keyword)) {
                    matched = true;
                    break;
                }
            }

            if (!matched) {
                return false;
            }
        }

        setCrashCount(crashCount + 1);

        ReportCache.getInstance().saveReport(logMsg, appContext);

        return true;
    }

    public CrashHandler addKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            keywords.add(keyword);
        }

        return this;
    }

    public CrashHandler addKeywords(List<String> keywords) {
        if (!CollectionUtils.isEmpty(keywords)) {
            this.keywords.addAll(keywords);
        }

        return this;
    }

    public CrashHandler setDebugMode(boolean debugMode) {
        ReportCache.getInstance().setDebugMode(debugMode);

        return this;
    }

    public void init(Context context, String appKey) {
        if (initialized) {
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException(XorDecryptor.decrypt("", ""));
        }

        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException(XorDecryptor.decrypt("", ""));
        }

        appContext = context;
        initialized = true;

        this.appKey = appKey;

        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        crashCount = prefs.getInt(KEY_CRASH_COUNT, 0);

        Thread.setDefaultUncaughtExceptionHandler(this);

        scheduleCacheUpload();
    }

    private void scheduleCacheUpload() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ReportCache.getInstance().uploadCachedReports(appKey, appContext);
            }
        }, 5 * Config.SECOND_MILLIS);
    }

    public int getCrashCount() {
        return crashCount;
    }


    /**
     * Add a filter for report. Only error containing filter will be reported
     * @param filter
     * @return this
     */
    public CrashHandler addFilter(String filter) {
        if (!TextUtils.isEmpty(filter)) {
            keywords.add(filter);
        }

        return this;
    }

    public void resetCrashCount() {
        setCrashCount(0);
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String threadInfo = buildThreadInfo(t);

        Logger.verbose(TAG, threadInfo, e);
        int pid = Process.myPid();

        reportException(threadInfo, e);

        if (defaultHandler != null) {
            Logger.verbose(TAG, threadInfo + XorDecryptor.decrypt("","") + defaultHandler + XorDecryptor.decrypt("",""));
            defaultHandler.uncaughtException(t, e);

        } else {
            Logger.verbose(TAG, threadInfo + XorDecryptor.decrypt("",""));
            Process.killProcess(pid);
            System.exit(0);
        }
    }
}
