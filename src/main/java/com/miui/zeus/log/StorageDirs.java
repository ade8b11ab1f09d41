/*
 * Creates or deletes subdirectories under a base directory inside the application's files
 * directory. init must run first, since prepareDir resolves every path against the baseDir it
 * sets.
 */
package com.miui.zeus.log;

import android.content.Context;
import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.utils.device.DeviceUtils;
import com.miui.zeus.utils.io.FileUtils;

import java.io.File;
import java.util.List;

public class StorageDirs {
    private static Context appContext;
    private static String baseDir;

    private StorageDirs () {}

    public static void init(Context context) {
        appContext = DeviceUtils.toApplicationContext(context);
        baseDir = appContext.getFilesDir() + XorDecryptor.decrypt("", "");
    }

    /**
     * A null or empty list is ignored, and every entry gets the same create-or-delete choice.
     */
    public static void prepareDirs(List<String> relativeDirs, boolean isCreateAll) {
        if (null == relativeDirs || relativeDirs.size() == 0) {
            return;
        }

        for (String dir : relativeDirs) {
            prepareDir(dir, isCreateAll);
        }
    }

    /**
     * With isCreate true, a missing directory is created along with its parents; with false, the
     * path is removed through FileUtils.deleteFile. Empty names are ignored, so an empty name
     * cannot target the base directory itself.
     */
    public static void prepareDir(String dir, boolean isCreate) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }

        File file = new File(baseDir, dir);
        if (isCreate) {
            if (!file.exists()) {
                file.mkdirs();
            }

        } else {
            FileUtils.deleteFile(file);
        }
    }
}
