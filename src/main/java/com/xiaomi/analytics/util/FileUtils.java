/*
 * Deletes everything inside a directory but keeps the directory itself. Subdirectories are emptied
 * recursively first, so their own delete can succeed.
 */
package com.xiaomi.analytics.util;

import java.io.File;

public class FileUtils {
    public static void cleanDir(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a directory or cannot be read, and then nothing is
        // done. Failed deletes are ignored.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                cleanDir(file);
            }
            file.delete();
        }
    }
}
