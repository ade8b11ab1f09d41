/*
 * Implements Printer by rendering each message as a bordered block: a top border, optional thread
 * info and calling stack frames, the message split into chunks and lines, and a bottom border. log
 * drops a message unless the log directory exists. It then takes a per-thread tag and method count
 * that last for one message, falling back to the default tag and the configured count. Every line
 * goes through printLine, which builds a combined tag and, when the config is enabled, appends the
 * line to a file through LogFileWriter.
 */
package com.miui.zeus.log.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Printer;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class LogPrinter implements Printer {
    /**
     * The level constants reuse android.util.Log priorities, so the values passed to printLine
     * match Log's.
     */
    private static final int VERBOSE = Log.VERBOSE;
    private static final int DEBUG = Log.DEBUG;
    private static final int INFO = Log.INFO;
    private static final int WARN = Log.WARN;
    private static final int ERROR = Log.ERROR;
    private static final int ASSERT = Log.ASSERT;
    /**
     * 单段日志的最大字节数
     */
    private static final int MAX_CHUNK_SIZE = 4000;
    /**
     * Stack index from which the first frame outside this class is searched
     */
    private static final int STACK_OFFSET = 3;
    private static final char BORDER_TOP_LEFT = '╔';
    private static final char BORDER_BOTTOM_LEFT = '╚';
    private static final char BORDER_DIVIDER_LEFT = '╟';
    private static final char BORDER_LEFT = '║';
    private static final String START_SEPARATOR = XorDecryptor.decrypt("", "");
    private static final String END_SEPARATOR = XorDecryptor.decrypt("", "");
    private static final String TOP_BORDER = XorDecryptor.decrypt("", "");
    private static final String BOTTOM_BORDER = XorDecryptor.decrypt("", "");
    private static final String MIDDLE_BORDER = XorDecryptor.decrypt("", "");
    private static final String DEFAULT_TAG = XorDecryptor.decrypt("", "");
    private static final String LOG_DIR_SUFFIX = XorDecryptor.decrypt("", "");

    private static final String LINE_SEPARATOR_KEY = XorDecryptor.decrypt("", "");
    /**
     * Tag set for the current thread
     */
    private final ThreadLocal<String> threadTag = new ThreadLocal<>();
    /**
     * Per-thread override of how many stack frames to print; popMethodCount removes it after one
     * use.
     */
    private final ThreadLocal<Integer> threadMethodCount = new ThreadLocal<>();
    /**
     * Set by init; buildTag places it in front of every other tag.
     */
    private String defaultTag;
    private LogConfig config = new LogConfig();

    /**
     * resetConfig runs first so that reset does not later clear the tag and directory that init
     * stores.
     */
    public LogPrinter(Context context, String tag) {
        resetConfig();
        init(context, tag);
    }

    /**
     * Creates the directory and any parents under the files dir if missing, and returns its path
     * either way.
     */
    private static String createLogDir(Context context) {
        String dirName = context.getFilesDir().getPath() + LOG_DIR_SUFFIX;
        File dir = new File(dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirName;
    }

    /**
     * Scans from STACK_OFFSET for the first frame outside LogPrinter and returns the index just
     * before it, the last LogPrinter frame. Adding 1 in printStackTrace therefore lands on the
     * caller. Returns -1 when every scanned frame belongs to LogPrinter.
     */
    private int findCallerIndex(StackTraceElement[] stackTrace) {
        for (int i = STACK_OFFSET; i < stackTrace.length; i++) {
            if (!stackTrace[i].getClassName().equals(LogPrinter.class.getName())) {
                return i - 1;
            }
        }
        return -1;
    }

    /**
     * Print the calling stack frames
     */
    private void printStackTrace(int level, String tag, int methodCount) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();

        if (config.isShowThreadInfo()) {
            printLine(level, tag, XorDecryptor.decrypt("", "") + Thread.currentThread().getName());
            printMiddleBorder(level, tag);
        }
        // The config stackOffset shifts the window further up the stack, and methodCount shrinks
        // if the window would run past the end. With trace length 10, stackOffset 7 and
        // methodCount 5, 12 > 10, so methodCount becomes 2 and indices 9 then 8 are printed.
        int stackOffset = findCallerIndex(trace) + config.getStackOffset();
        if (methodCount + stackOffset > trace.length) {
            methodCount = trace.length - stackOffset - 1;
        }

        String indent = "";
        // Walks from the outermost requested frame down to the nearest caller, adding three spaces
        // of indent per frame so inner calls appear nested.
        for (int i = methodCount; i > 0; i--) {
            int stackIndex = i + stackOffset;
            if (stackIndex >= trace.length) {
                continue;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(XorDecryptor.decrypt("", ""))
                    .append(indent)
                    .append(simplifyClassName(trace[stackIndex].getClassName()))
                    .append(XorDecryptor.decrypt("", ""))
                    .append(trace[stackIndex].getMethodName())
                    .append(" ")
                    .append(XorDecryptor.decrypt("", ""))
                    .append(trace[stackIndex].getFileName())
                    .append(XorDecryptor.decrypt("", ""))
                    .append(trace[stackIndex].getLineNumber())
                    .append(XorDecryptor.decrypt("", ""));
            indent += "   ";
            printLine(level, tag, builder.toString());
        }
    }

    /**
     * Split the lines no matter the level of the log is
     */
    private void printLines(int level, String tag, String chunk) {
        // Splits on the value of the system property named by LINE_SEPARATOR_KEY, so each line
        // gets its own prefix; String.split treats that value as a regex.
        String[] lines = chunk.split(System.getProperty(LINE_SEPARATOR_KEY));
        for (String line : lines) {
            printLine(level, tag, XorDecryptor.decrypt("", "") + line);
        }
    }

    /**
     * Returns an empty string for null, or when any throwable in the cause chain is an
     * UnknownHostException, which suppresses the whole trace. Otherwise it returns the full
     * printStackTrace text.
     */
    private String stackTraceToString(Throwable t) {
        if (t == null) {
            return "";
        }
        Throwable tmp = t;
        while (tmp != null) {
            if (tmp instanceof UnknownHostException) {
                return "";
            }
            tmp = tmp.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private boolean hasLogDir() {
        File logDir = new File(config.getLogDir());
        return logDir.exists();
    }

    /**
     * An empty tag or the default tag itself yields defaultTag alone, which avoids a doubled
     * prefix. Any other tag becomes defaultTag, a separator, then the tag.
     */
    private String buildTag(String tag) {
        if (TextUtils.isEmpty(tag) || TextUtils.equals(defaultTag, tag)) {
            return defaultTag;
        }
        return defaultTag + XorDecryptor.decrypt("", "") + tag;
    }

    /**
     * Each line is appended to the log file whenever the config is enabled, whatever its level;
     * ASSERT lines are also passed to Log.wtf.
     */
    private void printLine(int level, String tag, String chunk) {
        String finalTag = buildTag(tag);
        if (getConfig().isEnabled()) {
            LogFileWriter.appendLog(config.getLogDir(), config.getTag(), finalTag, chunk);
        }
        switch (level) {
            case VERBOSE:
                break;
            case DEBUG:
                break;
            case INFO:
                break;
            case WARN:
                break;
            case ERROR:
                break;
            case ASSERT:
                Log.wtf(finalTag, chunk);
                break;
            default:
                break;
        }
    }

    /**
     * Will be called after printing all chunks
     */
    private void printBottomBorder(int level, String tag) {
        printLine(level, tag, BOTTOM_BORDER);
    }

    /**
     * Will be called before printing the message chunks
     */
    private void printMiddleBorder(int level, String tag) {
        printLine(level, tag, MIDDLE_BORDER);
    }

    /**
     * Will be called before printing any chunk
     */
    private void printTopBorder(int level, String tag) {
        printLine(level, tag, TOP_BORDER);
    }

    private void resetConfig() {
        config.reset();
    }

    /**
     * Returns and clears this thread's tag so it applies to one message only; without remove, it
     * would stick to later messages on the same thread.
     */
    private String popThreadTag() {
        String tag = threadTag.get();
        if (tag != null) {
            threadTag.remove();
            return tag;
        }
        return defaultTag;
    }

    /**
     * Applies the same one-shot rule to the method count, falling back to the config value. A
     * negative count throws IllegalStateException. setMethodCount clamps config values at 0, so
     * the check concerns per-thread values.
     */
    private int popMethodCount() {
        Integer methodCount = threadMethodCount.get();
        if (methodCount == null) {
            methodCount = config.getMethodCount();
        } else {
            threadMethodCount.remove();
        }
        if (methodCount < 0) {
            throw new IllegalStateException(XorDecryptor.decrypt("", ""));
        }
        return methodCount;
    }

    public LogConfig getConfig() {
        return config;
    }

    /**
     * Throws LogException for an empty tag before changing any state. Otherwise it sets defaultTag
     * and the config tag to the same value and creates the log directory that hasLogDir later
     * requires.
     */
    public void init(Context ctx, String globalTag) {
        if (TextUtils.isEmpty(globalTag)) {
            throw new LogException(XorDecryptor.decrypt("", ""));
        }
        defaultTag = globalTag;
        config.setTag(globalTag);
        String logDir = createLogDir(ctx);
        config.setLogDir(logDir);
    }

    /**
     * Each level has a one-argument form that passes a null throwable and forwards to log with
     * that level's Log priority.
     */
    @Override
    public void info(String msg) {
        info(msg, null);
    }

    @Override
    public void info(String msg, Throwable t) {
        log(INFO, t, msg);
    }

    @Override
    public void warn(String msg) {
        warn(msg, null);
    }

    @Override
    public void warn(String msg, Throwable t) {
        log(WARN, t, msg);
    }

    @Override
    public void error(String msg) {
        error(msg, null);
    }

    @Override
    public void error(String msg, Throwable t) {
        log(ERROR, t, msg);
    }

    @Override
    public void wtf(String msg) {
        log(ASSERT, null, msg);
    }

    @Override
    public void wtf(String msg, Throwable t) {
        log(ASSERT, t, msg);
    }

    /**
     * The directory is checked on every call, so deleting it stops all output from this printer.
     * The per-thread tag is consumed only when the message goes on to printLog.
     */
    private void log(int priority, Throwable t, String msg) {
        if (!hasLogDir()) {
            return;
        }
        printLog(priority, popThreadTag(), msg, t);
    }

    /**
     * Keeps the text after the last separator; when the separator is absent, lastIndexOf gives -1
     * and the whole name is returned.
     */
    private String simplifyClassName(String className) {
        int pos = className.lastIndexOf(XorDecryptor.decrypt("", ""));
        return className.substring(pos + 1);
    }

    /**
     * Prints the message between borders, preceded by thread info and the calling stack frames.
     */
    private void printLog(int level, String tag, String msg, Throwable t) {
        // A throwable's trace is appended after the message, or used alone when msg is null. A
        // null or empty message is then replaced by fixed strings before the block is printed.
        if (t != null && msg != null) {
            msg += XorDecryptor.decrypt("", "") + stackTraceToString(t);
        }
        if (t != null && msg == null) {
            msg = stackTraceToString(t);
        }
        if (msg == null) {
            msg = XorDecryptor.decrypt("", "");
        }
        int methodCount = popMethodCount();
        if (TextUtils.isEmpty(msg)) {
            msg = XorDecryptor.decrypt("", "");
        }
        printTopBorder(level, tag);
        printStackTrace(level, tag, methodCount);
        // Chunking counts bytes in the platform default charset, not characters, against
        // MAX_CHUNK_SIZE.
        byte[] bytes = msg.getBytes();
        int length = bytes.length;
        if (length <= MAX_CHUNK_SIZE) {
            // The middle border separates the stack frames from the message, so it appears only
            // when methodCount is above 0.
            if (methodCount > 0) {
                printMiddleBorder(level, tag);
            }
            printLines(level, tag, msg);
            printBottomBorder(level, tag);
            return;
        }
        if (methodCount > 0) {
            printMiddleBorder(level, tag);
        }
        for (int i = 0, count; i < length; i += count) {
            count = Math.min(length - i, MAX_CHUNK_SIZE);
            // Backs off while the byte at the cut point is a UTF-8 continuation byte (10xxxxxx),
            // so a multi-byte character is not split across chunks. If the byte at offset 4000 is
            // a continuation byte, the chunk shrinks to 3999 bytes or fewer until the cut falls
            // before a lead byte.
            while (i + count < length && (bytes[i + count] & 0xC0) == 0x80) {
                count--;
            }
            // Each chunk is decoded back with the default charset and then split into lines.
            printLines(level, tag, new String(bytes, i, count));
        }
        printBottomBorder(level, tag);
    }

    /**
     * extra config
     */
    static class LogConfig {
        private String tag;
        /**
         * The default number of stack frames printed per message.
         */
        private int methodCount = 2;
        private boolean showThreadInfo = true;
        private int stackOffset = 0;
        /**
         * File output is off by default; printLine calls LogFileWriter only when this is true.
         */
        private boolean enabled = false;
        private LogLevel level = LogLevel.ALL;
        private String logDir;

        private void reset() {
            methodCount = 2;
            stackOffset = 0;
            showThreadInfo = true;
            level = LogLevel.ALL;
            tag = null;
            logDir = null;
        }

        private LogConfig setMethodCount(int count) {
            // A negative count is clamped to 0, which turns off the frame listing and the middle
            // border that follows it.
            this.methodCount = count < 0 ? 0 : count;
            return this;
        }

        private LogConfig setStackOffset(int offset) {
            this.stackOffset = offset;
            return this;
        }

        private int getMethodCount() {
            return methodCount;
        }

        private boolean isShowThreadInfo() {
            return showThreadInfo;
        }

        private int getStackOffset() {
            return stackOffset;
        }

        private boolean isEnabled() {
            return enabled;
        }

        private void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        private String getTag() {
            return tag;
        }

        private void setTag(String tag) {
            this.tag = tag;
        }

        private LogConfig disableThreadInfo() {
            showThreadInfo = false;
            return this;
        }

        private LogConfig setLevel(LogLevel level) {
            this.level = level;
            return this;
        }

        private LogLevel getLevel() {
            return level;
        }

        private String getLogDir() {
            return logDir;
        }

        private void setLogDir(String logDir) {
            this.logDir = logDir;
        }

    }
}
