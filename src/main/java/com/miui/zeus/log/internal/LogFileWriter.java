/*
 * Appends one timestamped line per call to a file in a per-tag subdirectory of the log directory,
 * naming the file from the current time. When that file has grown past 100 KB, every other file in
 * the tag directory is deleted. The file is then renamed to a new time-based name before the
 * write. Exceptions from writing and closing are caught here rather than passed to the caller.
 */
package com.miui.zeus.log.internal;

import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class LogFileWriter {
    private LogFileWriter() {}

    /**
     * The size limit is 100 KB (102400 bytes) and is checked before each append.
     */
    private static final long MAX_FILE_SIZE = 1024 * 100;
    private static final String FILE_EXTENSION = XorDecryptor.decrypt("", "");

    /**
     * A new formatter is built on each call because SimpleDateFormat is not thread-safe. Locale.US
     * keeps the digits independent of the default locale.
     */
    private static String currentTimestamp() {
        return new SimpleDateFormat(XorDecryptor.decrypt("", ""), Locale.US).format(new Date()) + XorDecryptor.decrypt("", "");
    }

    /**
     * A missing directory, tag, log tag or text makes the call return without touching the file
     * system.
     */
    public static void appendLog(final String logDir, final String tag, final String logTag, final String log) {
        if (TextUtils.isEmpty(logDir) || TextUtils.isEmpty(tag)) {
            XorDecryptor.decrypt("", "");
            return;
        }
        if (TextUtils.isEmpty(logTag) || TextUtils.isEmpty(log)) {
            XorDecryptor.decrypt("", "");
            return;
        }
        File tagDir = new File(logDir, tag);
        if (!tagDir.exists()) {
            tagDir.mkdirs();
        }
        File currentLogFile = new File(tagDir, currentTimestamp());
        // length() is 0 for a file that does not exist yet, so a new file never triggers rotation.
        if (currentLogFile.length() > MAX_FILE_SIZE) {
            File[] files = tagDir.listFiles();
            for (File file : files) {
                if (!file.equals(currentLogFile)) {
                    file.delete();
                }
            }
            File newFile = new File(tagDir, new SimpleDateFormat(XorDecryptor.decrypt("", ""), Locale.US).format(new Date()) + XorDecryptor.decrypt("", ""));
            // After the rename, currentLogFile still names the old path, so the append below
            // creates a fresh file there.
            currentLogFile.renameTo(newFile);
        }

        BufferedWriter bw = null;
        try {
            // Opened in append mode; closing the BufferedWriter in finally flushes the line and
            // closes this stream too.
            FileOutputStream fos = new FileOutputStream(currentLogFile, true);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write(currentTimestamp() + " " + logTag + " " + log + "\n");
            XorDecryptor.decrypt("", "");
        } catch (Exception e) {
            XorDecryptor.decrypt("", "");
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (Exception e) {
                XorDecryptor.decrypt("", "");
            }
        }
    }
}
