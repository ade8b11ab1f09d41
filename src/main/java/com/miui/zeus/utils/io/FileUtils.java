/*
 * File helpers: recursive delete, existence checks that accept null or empty input, folder
 * preparation and whole-file UTF-8 reading.
 */
package com.miui.zeus.utils.io;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class FileUtils {
    private FileUtils() {
    }

    // Deletes a file, or a folder with all it holds
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file; children go first because a folder must be empty
        // before delete succeeds.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean isPathExists(String path) {
        // A null or empty path gives false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    // Makes sure the path is a folder: a plain file in its place is removed
    public static void prepareDirectory(File dir) {
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static String readText(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] bytes = IoUtils.readBytes(in);
            // A null result from readBytes becomes an IOException, and the stream is closed in
            // finally either way.
            if (bytes == null) {
                throw new IOException("Cannot read " + file);
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
