/*
 * Formats log messages with a composite prefix built from a global tag, the caller's tag, an
 * optional package tag, the process name and the current thread. Each level method compares the
 * static logLevel against its own constant, from error 0 up to verbose 4, and builds the prefix
 * through buildMessage. The two-argument forms then hand the body to printChunks, which cuts it
 * into 3000-character segments. initWithProcess sets the tags at once but fills processName on a
 * background thread, so messages logged right after init may lack the process part. All state is
 * static and shared by every caller.
 */
package com.miui.zeus.log;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.valmeren.core.XorDecryptor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Logger {
    /**
     * Higher numbers are more verbose: a message passes when logLevel is at least its level, so
     * logLevel 2 admits info, warn and error but not debug or verbose.
     */
    private static final int LEVEL_VERBOSE = 4;
    private static final int LEVEL_DEBUG = 3;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARN = 1;
    private static final int LEVEL_ERROR = 0;

    /**
     * Segment size for printChunks: a 7000-character body is cut into 0-2999, 3000-5999 and
     * 6000-6999.
     */
    private static final int MAX_SEGMENT_LENGTH = 3000;

    /**
     * Starts at debug, so verbose messages are filtered until the level is raised.
     */
    private static int logLevel = LEVEL_DEBUG;
    private static final String DEFAULT_TAG = XorDecryptor.decrypt("", "");
    private static String packageTag;
    private static String tag = XorDecryptor.decrypt("", "");
    /**
     * Captured once when the class loads; buildMessage compares the current thread id with it to
     * label the main thread.
     */
    private static long mainThreadId = Looper.getMainLooper().getThread().getId();
    private static final String MAIN_THREAD_NAME = XorDecryptor.decrypt("", "");


    private static final String MAIN_PROCESS_NAME = XorDecryptor.decrypt("", "");
    /**
     * Volatile because the thread started in initWithProcess writes it while buildMessage reads it
     * on any logging thread. It stays null until that lookup finishes, or for good if the lookup
     * fails.
     */
    private static volatile String processName;

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * Same as initWithProcess with showProcess true, so a non-null context also sets packageTag.
     */
    public static void init(Context context, final String tag) {
        initWithProcess(context, tag, true);
    }

    public static void initWithProcess(Context context, final String tag, boolean showProcess) {
        // packageTag keeps its previous value, possibly null, when context is null or showProcess
        // is false; buildMessage then omits it if empty.
        if (context != null && showProcess) {
            packageTag = stripPackagePrefix(context.getPackageName(), XorDecryptor.decrypt("", ""));
        }
        Logger.tag = tag;
        // The process lookup queries ActivityManager, so it runs off the calling thread. The
        // Runnable captures context, which is effectively final.
        new Thread(new Runnable() {
            @Override
            public void run() {
                processName = getProcessName(context);
            }
        }).start();
    }

    public static void setTag(final String tag) {
        Logger.tag = tag;
    }

    public static void setLogLevel(int logLevel) {
        Logger.logLevel = logLevel;
    }

    /**
     * Debug mode uses 1000, which is above every level constant, so all messages pass. Non-debug
     * mode admits only warn and error.
     */
    public static void setDebugMode(boolean isDebug) {
        Logger.logLevel = isDebug ? 1000 : LEVEL_WARN;
    }

    /**
     * Uses the same value as setDebugMode(false).
     */
    public static void resetLogLevel() {
        Logger.logLevel = LEVEL_WARN;
    }

    public static void verbose(String tag, String content) {
        if (logLevel >= LEVEL_VERBOSE) {
            String tagContent = buildMessage(tag);
            printChunks(tagContent, content, LEVEL_VERBOSE);
        }
    }

    public static void verbose(String tag, String content, Throwable t) {
        if (logLevel >= LEVEL_VERBOSE) {
            String tagContent = buildMessage(tag);
            content = formatWithStackTrace(content, t);
        }
    }

    public static void debug(String tag, String content) {
        if (logLevel >= LEVEL_DEBUG) {
            String tagContent = buildMessage(tag);
            printChunks(tagContent, content, LEVEL_DEBUG);
        }
    }

    public static void debug(String tag, String content, Throwable t) {
        if (logLevel >= LEVEL_DEBUG) {
            String tagContent = buildMessage(tag);
            content = formatWithStackTrace(content, t);
        }
    }

    public static void info(String tag, String content) {
        if (logLevel >= LEVEL_INFO) {
            String tagContent = buildMessage(tag);
            printChunks(tagContent, content, LEVEL_INFO);
        }
    }

    public static void info(String tag, String content, Throwable t) {
        if (logLevel >= LEVEL_INFO) {
            String tagContent = buildMessage(tag);
            content = formatWithStackTrace(content, t);
        }
    }

    public static void warn(String tag, String content) {
        if (logLevel >= LEVEL_WARN) {
            String tagContent = buildMessage(tag);
            printChunks(tagContent, content, LEVEL_WARN);
        }
    }

    public static void warn(String tag, String content, Throwable t) {
        if (logLevel >= LEVEL_WARN) {
            String tagContent = buildMessage(tag);
            content = formatWithStackTrace(content, t);
        }
    }

    public static void error(String tag, String content) {
        if (logLevel >= LEVEL_ERROR) {
            String tagContent = buildMessage(tag);
            printChunks(tagContent, content, LEVEL_ERROR);
        }
    }

    public static void error(String tag, String content, Throwable t) {
        if (logLevel >= LEVEL_ERROR) {
            String tagContent = buildMessage(tag);
            content = formatWithStackTrace(content, t);
        }
    }

    /**
     * Replaces every match of Patterns.IP_ADDRESS in the stack-trace text with a fixed replacement
     * string. It then returns content, a newline and the masked trace.
     */
    private static String formatWithStackTrace(String content, Throwable t) {
        String throwable = Log.getStackTraceString(t);
        Pattern p = Patterns.IP_ADDRESS;
        Matcher m = p.matcher(throwable);
        throwable = m.replaceAll(XorDecryptor.decrypt("", ""));
        return content + "\n" + throwable;
    }

    /**
     * A null or empty body produces no segments.
     */
    private static void printChunks(String tag, String body, int level) {
        if (TextUtils.isEmpty(body)) {
            return;
        }
        // len counts full segments, and i runs to len inclusive to cover a trailing partial
        // segment. The start < end check skips the empty extra pass when the length is an exact
        // multiple: 6000 gives i = 0..2, with i = 2 empty.
        for (int i = 0, len = body.length() / MAX_SEGMENT_LENGTH; i <= len; i++) {
            int start = i * MAX_SEGMENT_LENGTH;
            int end = Math.min(body.length(), (i + 1) * MAX_SEGMENT_LENGTH);
            if (start < end) {
                String chunk = body.substring(start, end);
            }
        }
    }

    /**
     * Finds this process by pid among the running app processes. It returns MAIN_PROCESS_NAME when
     * the process name equals the package name and the text after the last separator for other
     * named processes. It returns the pid as text when the matching entry has no name. It returns
     * null when context or the manager is null, no entry matches, or an exception is thrown.
     */
    private static String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(XorDecryptor.decrypt("", ""));
            if (manager == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    if (!TextUtils.isEmpty(info.processName)) {
                        if (TextUtils.equals(info.processName, context.getPackageName())) {
                            return MAIN_PROCESS_NAME;
                        } else {
                            return stripPackagePrefix(info.processName, XorDecryptor.decrypt("", ""));
                        }
                    }
                    return String.valueOf(info.pid);
                }
            }
        } catch (Exception e) {
            // Failures are logged at verbose level under DEFAULT_TAG instead of propagating.
            verbose(DEFAULT_TAG, XorDecryptor.decrypt("", ""), e);
        }
        return null;
    }

    /**
     * Returns null for empty text or an empty separator, and the text unchanged when the separator
     * is absent. Otherwise it returns the substring after the separator's last occurrence, e.g.
     * "com.a.b" with "." gives "b". Because index + 1 is used, only the first character of a
     * longer separator is skipped.
     */
    private static String stripPackagePrefix(String text, String split) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(split)) {
            return null;
        }

        if (!text.contains(split)) {
            return text;
        }

        int index = text.lastIndexOf(split);
        return text.substring(index + 1);
    }

    /**
     * Builds the prefix in a fixed order: global tag, caller tag, packageTag if set, processName
     * if already resolved, then the thread label, with separator strings between the parts. The
     * thread label is MAIN_THREAD_NAME on the main thread; otherwise it is the thread name, or the
     * numeric id when the name is empty.
     */
    public static String buildMessage(String tag) {
        String threadName = mainThreadId == Thread.currentThread().getId()
                ? MAIN_THREAD_NAME
                : TextUtils.isEmpty(Thread.currentThread().getName())
                ? String.valueOf(Thread.currentThread().getId())
                : Thread.currentThread().getName();

        StringBuilder stringBuilder = new StringBuilder()
                .append(Logger.tag)
                .append(XorDecryptor.decrypt("", ""))
                .append(tag)
                .append(XorDecryptor.decrypt("", ""));

        if (!TextUtils.isEmpty(packageTag)) {
            stringBuilder
                    .append(packageTag)
                    .append(XorDecryptor.decrypt("", ""));
        }

        // This part is empty until the background lookup started by initWithProcess has finished.
        if (!TextUtils.isEmpty(processName)) {
            stringBuilder
                    .append(XorDecryptor.decrypt("", ""))
                    .append(processName)
                    .append(XorDecryptor.decrypt("", ""))
                    .append(XorDecryptor.decrypt("", ""));
        }

        stringBuilder
                .append(XorDecryptor.decrypt("", ""))
                .append(threadName)
                .append(XorDecryptor.decrypt("", ""));

        return stringBuilder.toString();
    }
}
