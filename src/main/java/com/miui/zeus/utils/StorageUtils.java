/*
 * Finds the resource_cache folder inside the app's cache folder, creating it when missing, and
 * returns its absolute path; each call checks the folder again.
 */
package com.miui.zeus.utils;

import android.content.Context;

import java.io.File;

public final class StorageUtils {
    private static final String CACHE_DIR_NAME = "resource_cache";

    private StorageUtils() {
    }

    // The folder of downloaded resources inside the app's cache folder, created when missing
    public static String getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
