package com.miui.zeus.crash;

import android.content.Context;
import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.ExecutorHolder;
import com.miui.zeus.utils.device.DeviceUtils;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IoUtils;
import com.miui.zeus.utils.task.BaseTask;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.CustomAction;
import com.xiaomi.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public class ReportCache {
    private static final String TAG = XorDecryptor.decrypt("", "");

    private static final String TRACKER_ID = XorDecryptor.decrypt("", "");

    private static final String PARAM_EVENT = XorDecryptor.decrypt("", "");
    private static final String PARAM_VERSION_CODE = XorDecryptor.decrypt("", "");
    private static final String PARAM_CATEGORY = XorDecryptor.decrypt("", "");
    private static final String PARAM_TIMESTAMP = XorDecryptor.decrypt("", "");
    private static final String PARAM_APK_MD5 = XorDecryptor.decrypt("", "");
    private static final String PARAM_OS = XorDecryptor.decrypt("", "");
    private static final String PARAM_APP_KEY = XorDecryptor.decrypt("", "");
    private static final String PARAM_DEBUG = XorDecryptor.decrypt("", "");

    private static final String TRACKER_CATEGORY = XorDecryptor.decrypt("", "");

    private static volatile ReportCache instance;

    private static final String CACHE_DIR_NAME = XorDecryptor.decrypt("", "");

    private static final int MAX_CACHED_FILES = 30;

    private boolean debugMode;

    private String apkMd5;

    public static ReportCache getInstance() {
        if (instance == null) {
            synchronized (ReportCache.class) {
                if (instance == null) {
                    instance = new ReportCache();
                }
            }
        }

        return instance;
    }

    private ReportCache() {
    }

    private File getCacheDir(Context context) {
        File dir = new File(context.getFilesDir(), CACHE_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        FileUtils.prepareDirectory(dir);

        return dir;
    }

    private void trimOldFiles(File dir) {
        File[] files = dir.listFiles();
        if (files.length > MAX_CACHED_FILES) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    long timeL = lhs.lastModified();
                    long timeR = rhs.lastModified();
                    return Long.valueOf(timeR).compareTo(timeL);
                }
            });

            for (int i = MAX_CACHED_FILES; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    private void trackReport(String report, String timeStamp, String appKey, Context context) {
        if (TextUtils.isEmpty(report) || context == null || TextUtils.isEmpty(timeStamp)) {
            return;
        }

        CustomAction action = Actions.newCustomAction();
        action.addParam(PARAM_EVENT, report);
        action.addParam(PARAM_VERSION_CODE, DeviceUtils.getCurrentVersionCode(context));
        action.addParam(PARAM_CATEGORY, TRACKER_CATEGORY);
        action.addParam(PARAM_TIMESTAMP, timeStamp);
        action.addParam(PARAM_APK_MD5, getApkMd5(context));
        action.addParam(PARAM_OS, DeviceUtils.getChannel());
        action.addParam(PARAM_APP_KEY, appKey);
        action.addParam(PARAM_DEBUG, String.valueOf(debugMode));

        Analytics analytics = Analytics.getInstance(context);
        Tracker tracker = analytics.getTracker(TRACKER_ID);
        tracker.track(TRACKER_CATEGORY, action);
    }

    private String getApkMd5(Context context) {
        if (!TextUtils.isEmpty(apkMd5)) {
            return apkMd5;
        }

        String path = context.getPackageResourcePath();
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        char hexCode[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            MessageDigest messageDigest = MessageDigest.getInstance(XorDecryptor.decrypt("", ""));
            byte[] buf = new byte[512 * 1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                messageDigest.update(buf, 0, len);
            }
            byte[] raw = messageDigest.digest();
            final StringBuilder hex = new StringBuilder(2 * raw.length);
            for (byte b : raw) {
                hex.append(hexCode[(b & 0xF0) >> 4]).append(hexCode[b & 0x0F]);
            }
            apkMd5 = hex.toString();
            return apkMd5;

        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", ""), e);
        } finally {
            IoUtils.closeQuietly(is);
        }

        return null;
    }

    private void deleteCachedFile(String fileName, Context context) {
        if (context == null) {
            return;
        }

        File file = new File(context.getFilesDir(), CACHE_DIR_NAME + fileName);
        FileUtils.deleteFile(file);
    }

    private void sendCachedReports(String appkey, Context context) {
        if (context == null) {
            return;
        }

        File dir = new File(context.getFilesDir(), CACHE_DIR_NAME);
        if (!dir.exists()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }

            String fileName = file.getName();

            try {
                String report = FileUtils.readText(file);

                trackReport(report, fileName, appkey, context);

                deleteCachedFile(fileName, context);

            } catch (Exception e) {
                Logger.verbose(TAG, XorDecryptor.decrypt("", ""));
            }
        }
    }

    public void uploadCachedReports(final String appkey, final Context context) {
        ExecutorHolder.EXECUTOR.execute(new BaseTask(TAG, XorDecryptor.decrypt("", "")) {
            @Override
            public void execute() {
                try {
                    sendCachedReports(appkey, context);
                } catch (Exception e) {
                    Logger.verbose(TAG, XorDecryptor.decrypt("", ""));
                }
            }
        });
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode || DeviceUtils.isDebugBuild();
    }

    public void saveReport(String report, Context context) {
        if (TextUtils.isEmpty(report)) {
            return;
        }

        File dir = getCacheDir(context);
        String timeStamp = String.valueOf(System.currentTimeMillis());
        File file = new File(dir, timeStamp);
        trimOldFiles(dir);

        StringBuilder sb = new StringBuilder(report);
        sb.append(XorDecryptor.decrypt("",""));
        RandomAccessFile os = null;
        try {
            os = new RandomAccessFile(file, XorDecryptor.decrypt("",""));
            os.write(sb.toString().getBytes());
        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", ""), e);
        } finally {
            IoUtils.closeQuietly(os);
        }

    }
}
