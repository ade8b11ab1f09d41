package com.miui.zeus.utils.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.PrefStore;
import com.miui.zeus.utils.io.IoUtils;
import com.xiaomi.analytics.util.HashUtils;
import com.xiaomi.analytics.util.SystemPropertyHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused, unchecked")
public final class DeviceUtils {
    private static final String LOG_TAG = XorDecryptor.decrypt("", "");
    private static final String PREFS_NAME = XorDecryptor.decrypt("", "");
    private static final String DEVICE_ID_KEY = XorDecryptor.decrypt("", "");
    private static final String MAC_KEY = XorDecryptor.decrypt("", "");
    private static final int ERROR_NOT_FOUND = -1;
    private static final int ERROR_DISABLED = -2;
    private static final String UNKNOWN_VALUE = XorDecryptor.decrypt("", "");
    private static volatile int minScreenSide;
    private static volatile int maxScreenSide;
    private static volatile int statusBarHeight;
    private static volatile int navigationBarHeight;
    private static volatile PrefStore prefs;
    private static volatile String hashedMac;
    private static volatile String imei;

    private DeviceUtils() {
    }

    public static long getDataAvailableSize() {
        return getAvailableSize(Environment.getDataDirectory());
    }

    public static long getFileSizeKb(File file) {
        return file == null ? 0L : file.length() / 1024L;
    }

    public static Context toApplicationContext(Context context) {
        return context != null && context.getApplicationContext() != null ?
                context.getApplicationContext() : context;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap
                .createBitmap(
                        width,
                        height,
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565
                );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static String getCallingPackageName(Context context, int callingUid, int callingPid) {
        List<String> packageList = getPackagesForUid(context, callingUid);

        if (packageList == null || packageList.isEmpty()) {
            return null;
        }

        if (packageList.size() == 1) {
            return packageList.get(0);
        }

        String[] processPackageList = null;

        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(XorDecryptor.decrypt("", ""));
            List<ActivityManager.RunningAppProcessInfo> appProcessList =
                    activityManager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                if (appProcess.pid == callingPid) {
                    processPackageList = appProcess.pkgList;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        if (processPackageList != null
                && processPackageList.length != 0) {
            for (String aPackageName : processPackageList) {
                if (packageList.contains(aPackageName)) {
                    return aPackageName;
                }
            }
        }

        return packageList.get(0);
    }

    public static String getVersionName(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName, 0);
        return packageInfo != null ? packageInfo.versionName : null;
    }

    public static List<String> getPackagesForUid(Context context, int uid) {
        String[] packageNames = null;

        try {
            packageNames = context.getPackageManager().getPackagesForUid(uid);
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        return packageNames != null ? Arrays.asList(packageNames) : null;
    }

    // Builds a platform extras object by reflection and attaches it to the notification.
    @SuppressWarnings("unused")
    public static void setNotificationExtras(Notification notification, String title) {
        try {
            Class<?> notificationExtrasClass =
                    Class.forName(XorDecryptor.decrypt("", ""));
            Object notificationExtras = notificationExtrasClass.newInstance();
            Field titleField = notificationExtrasClass.getDeclaredField(XorDecryptor.decrypt("", ""));
            titleField.setAccessible(true);
            titleField.set(notificationExtras, title);
            Field extenderField = notificationExtrasClass.getDeclaredField(XorDecryptor.decrypt("", ""));
            extenderField.setAccessible(true);
            extenderField.set(notificationExtras, true);
            Field notificationExtraField = notification.getClass().getField(XorDecryptor.decrypt("", ""));
            notificationExtraField.setAccessible(true);
            notificationExtraField.set(notification, notificationExtras);
        } catch (Exception e) {
            Logger.verbose(LOG_TAG,
                    XorDecryptor.decrypt("", ""),
                    e);
        }
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (view == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static boolean isSystemApp(ApplicationInfo appInfo) {
        return appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean openUrl(String url, Context context) {
        boolean success = false;

        try {
            Logger.warn(LOG_TAG, XorDecryptor.decrypt("", "") + url);

            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(XorDecryptor.decrypt("", ""));
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                success = true;
            }
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        return success;
    }

    public static int dipToPx(Context context, int dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static int getVersionCodeIfEnabled(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName, 0);

        if (packageInfo == null) {
            return ERROR_NOT_FOUND;
        }

        if (!packageInfo.applicationInfo.enabled) {
            return ERROR_DISABLED;
        }

        return packageInfo.versionCode;
    }

    private static long getAvailableSize(File file) {
        if (file == null) {
            return 0;
        }

        final StatFs statFs = new StatFs(file.getPath());

        return statFs.getBlockSize() * ((long) statFs.getAvailableBlocks()) / 1024;
    }

    public static PackageInfo getArchivePackageInfo(Context context, String apkPath, int flags) {
        if (context == null || apkPath == null) {
            return null;
        }

        try {
            return context.getPackageManager().getPackageArchiveInfo(apkPath, flags);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCurrentVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    public static void assertNotMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException(XorDecryptor.decrypt("", ""));
        }
    }

    public static String getMccMnc(Context context) {
        if (context == null) {
            return null;
        }

        String mccMnc = null;

        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(XorDecryptor.decrypt("", ""));
            final String subscriberId = telephonyManager.getSubscriberId();

            if (!TextUtils.isEmpty(subscriberId) && subscriberId.length() >= 5) {
                mccMnc = subscriberId.substring(0, 5);
            }
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        return mccMnc;
    }

    public static void assertMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException(XorDecryptor.decrypt("", ""));
        }
    }

    public static Signature[] getInstalledSignatures(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName, PackageManager.GET_SIGNATURES);

        if (packageInfo != null) {
            return packageInfo.signatures;
        }

        return null;
    }

    public static int getCurrentVersionCode(Context context) {
        return getVersionCodeIfEnabled(context, context.getPackageName());
    }

    public static String getArchivePackageName(Context context, String apkPath) {
        final PackageInfo packageInfo = getArchivePackageInfo(context, apkPath, 0);
        return packageInfo != null ? packageInfo.packageName : null;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getBuildIncremental() {
        return TextUtils.isEmpty(Build.VERSION.INCREMENTAL) ? UNKNOWN_VALUE : Build.VERSION.INCREMENTAL;
    }

    public static String getArchiveVersionName(Context context, String packageName) {
        final PackageInfo packageInfo = getArchivePackageInfo(context, packageName, 0);
        return packageInfo != null ? packageInfo.versionName : null;
    }

    public static boolean isAppOnTop(Context context) {
        return isAppForeground(context, context.getPackageName());
    }

    public static int getArchiveVersionCode(Context context, String apkPath) {
        final PackageInfo packageInfo = getArchivePackageInfo(context, apkPath, 0);
        return packageInfo != null ? packageInfo.versionCode : ERROR_NOT_FOUND;
    }

    public static String getChannel() {
        return SystemPropertyHelper.getSystemProperty(XorDecryptor.decrypt("", ""), UNKNOWN_VALUE);
    }

    public static boolean isMainProcess(Context context) {
        String processName = getCurrentProcessName(context);
        return TextUtils.equals(context.getPackageName(), processName);
    }

    public static String checkChannelStatus() {
        Logger.warn(
                LOG_TAG,
                XorDecryptor.decrypt("", "") +
                        SystemPropertyHelper.getSystemProperty(XorDecryptor.decrypt("", ""))
        );
        Logger.warn(
                LOG_TAG,
                XorDecryptor.decrypt("", "") +
                        SystemPropertyHelper.getSystemProperty(XorDecryptor.decrypt("", ""))
        );

        return XorDecryptor.decrypt(SystemPropertyHelper
                .getSystemProperty(
                        XorDecryptor.decrypt("", "")
                ) == null &&
                SystemPropertyHelper
                        .getSystemProperty(XorDecryptor.decrypt("", "")) == null ?
                "" : "", "");
    }

    public static String getCurrentProcessName(Context context) {
        int currentPid = Process.myPid();
        String currentProcessName = "";

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(XorDecryptor.decrypt("", ""));
            if (activityManager == null || activityManager.getRunningAppProcesses() == null) {
                return "";
            }

            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == currentPid) {
                    currentProcessName = appProcess.processName;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        Logger.info(LOG_TAG, XorDecryptor.decrypt("", "") + currentProcessName + XorDecryptor.decrypt("", "") + currentPid);

        return currentProcessName;
    }

    public static Signature[] getArchiveSignatures(Context context, String apkPath) {
        final PackageInfo packageInfo = getArchivePackageInfo(context, apkPath, PackageManager.GET_SIGNATURES);
        return packageInfo != null ? packageInfo.signatures : null;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSignatureHash(Context context, String apkPath) {
        Signature[] signatures = getArchiveSignatures(context, apkPath);

        if (signatures != null && signatures.length > 0) {
            return IoUtils.toHexString(signatures[0].toByteArray());
        }

        return null;
    }

    public static boolean isAdbEnabled(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            boolean isAdb;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isAdb = Settings.Global
                        .getInt(
                                cr,
                                XorDecryptor.decrypt("", ""),
                                0
                        ) != 0;
            } else {
                isAdb = Settings.System
                        .getInt(
                                cr,
                                XorDecryptor.decrypt("", ""),
                                0
                        ) != 0;
            }

            if (!isAdb) {
                Logger.debug(LOG_TAG, XorDecryptor.decrypt("", "") + "false");
            }

            return isAdb;
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        return true;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // Cached in memory and in preferences; the telephony service is only queried when nothing is stored.
        if (TextUtils.isEmpty(imei)) {
            final PrefStore prefs = getPrefs();
            imei = prefs.getString(DEVICE_ID_KEY, null);

            if (TextUtils.isEmpty(imei)) {
                try {
                    final TelephonyManager telephonyManager =
                            (TelephonyManager) context.getSystemService(XorDecryptor.decrypt("", ""));
                    imei = telephonyManager.getDeviceId();

                    if (!TextUtils.isEmpty(imei)) {
                        prefs.putString(DEVICE_ID_KEY, imei);
                    }
                } catch (Exception e) {
                    Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
                }
            }
        }

        return imei;
    }

    @SuppressLint("WrongConstant")
    public static boolean isAppForeground(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Class<?> usageStatsManagerClass =
                        Class.forName(XorDecryptor.decrypt("", ""));
                @SuppressWarnings("ResourceType")
                Object usageStatsManager =
                        context.getSystemService(XorDecryptor.decrypt("", ""));
                Method queryUsageStatsMethod =
                        usageStatsManagerClass
                                .getDeclaredMethod(
                                        XorDecryptor.decrypt("", ""),
                                        int.class,
                                        long.class,
                                        long.class
                                );
                final long timeEnd = System.currentTimeMillis();
                final long timeBegin = timeEnd - 60 * 1000;

                List usageStatsList = (List) queryUsageStatsMethod
                        .invoke(
                                usageStatsManager,
                                UsageStatsManager.INTERVAL_BEST,
                                timeBegin,
                                timeEnd
                        );

                if (usageStatsList == null || usageStatsList.size() == 0) {
                    Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""));
                    return false;
                }

                // Most recently used first
                Collections.sort(
                        usageStatsList, new Comparator<UsageStats>() {
                            @Override
                            public int compare(UsageStats lhs, UsageStats rhs) {
                                if (lhs.getLastTimeUsed() > rhs.getLastTimeUsed()) {
                                    return -1;
                                } else if (lhs.getLastTimeUsed() == rhs.getLastTimeUsed()) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            }
                        }
                );

                Iterator iterator = usageStatsList.iterator();

                String usageStatsPackageName = ((UsageStats) iterator.next()).getPackageName();
                Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", "") + usageStatsPackageName);

                return usageStatsPackageName.equals(packageName);
            } else {
                return isTopPackage(context, packageName);
            }
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        return false;
    }

    public static String getLocale() {
        return Locale.getDefault() != null ? Locale.getDefault().toString() : "";
    }

    public static String getHashedImei(Context context) {
        String imei = getImei(context);

        if (!TextUtils.isEmpty(imei)) {
            return HashUtils.hash(imei);
        }

        return null;
    }

    public static boolean isProcessRunning(Context context, String processName) {

        if (TextUtils.isEmpty(processName)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(XorDecryptor.decrypt("", ""));
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        for (int i = 0; processes != null && i < processes.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = processes.get(i);

            if (processName.equals(info.processName)) {
                return true;
            }

            String[] pkgNameList = info.pkgList;

            for (int j = 0; pkgNameList != null && j < pkgNameList.length; j++) {
                String pkgName = pkgNameList[j];

                if (processName.equals(pkgName)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static String getLanguage() {
        String language = SystemPropertyHelper.getSystemProperty(XorDecryptor.decrypt("", ""), "");

        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }

        return language;
    }

    public static String getHashedMacAddress(Context context) {
        if (TextUtils.isEmpty(hashedMac)) {
            hashedMac = getPrefs().getString(MAC_KEY, null);

            if (TextUtils.isEmpty(hashedMac)) {
                String mac = getMacAddress(context);

                if (!TextUtils.isEmpty(mac)) {
                    hashedMac = HashUtils.hash(mac);
                    getPrefs().putString(MAC_KEY, hashedMac);
                }
            }
        }

        Logger.info(LOG_TAG, XorDecryptor.decrypt("", "") + hashedMac);

        return hashedMac;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageInfo pkgInfo = getPackageInfo(context, packageName, 0);
        return pkgInfo != null && pkgInfo.applicationInfo != null;
    }

    public static String getSystemProperty() {
        return System.getProperty(XorDecryptor.decrypt("", ""));
    }

    public static String getHashedAndroidId(Context context) {
        try {
            @SuppressLint("HardwareIds")
            final String androidId =
                    Settings.Secure
                            .getString(
                                    context.getContentResolver(),
                                    XorDecryptor.decrypt("", "")
                            );
            return HashUtils.hash(androidId);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;

        try {
            hasPermission = context.getPackageManager().checkPermission(
                    permission,
                    context.getPackageName()
            ) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        Logger.info(
                LOG_TAG,
                String.format(
                        XorDecryptor.decrypt("", ""),
                        context.getPackageName(),
                        permission,
                        hasPermission ? XorDecryptor.decrypt("", "") : XorDecryptor.decrypt("", "")
                )
        );

        return hasPermission;
    }

    public static String getCountry() {
        String country = SystemPropertyHelper.getSystemProperty(XorDecryptor.decrypt("", ""), "");

        try {
            if (TextUtils.isEmpty(country)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Class<?> localeListClass =
                            Class.forName(XorDecryptor.decrypt("", ""));
                    Method getDefaultMethod = localeListClass.getMethod(XorDecryptor.decrypt("", ""));
                    Object localeList = getDefaultMethod.invoke(null);
                    Method sizeMethod = localeList.getClass().getMethod(XorDecryptor.decrypt("", ""));
                    Object result = sizeMethod.invoke(localeList);

                    if (result instanceof Integer && (Integer) result > 0) {
                        Method getMethod = localeList.getClass().getMethod(XorDecryptor.decrypt("", ""), int.class);
                        Object locale = getMethod.invoke(localeList, 0);
                        Method getCountryMethod = locale.getClass().getMethod(XorDecryptor.decrypt("", ""));
                        Object localeCountry = getCountryMethod.invoke(locale);

                        if (localeCountry instanceof String) {
                            country = (String) localeCountry;
                        }
                    }
                }

                if (TextUtils.isEmpty(country)) {
                    country = Locale.getDefault().getCountry();
                }
            }
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        return country;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static boolean hasRequestedPermission(Context context, String apkPath) {
        PackageManager pkgManager = context.getPackageManager();
        PackageInfo pkgInfo = pkgManager.getPackageArchiveInfo(apkPath, PackageManager.GET_PERMISSIONS);

        if (pkgInfo != null && pkgInfo.requestedPermissions != null) {
            for (String requestedPermission : pkgInfo.requestedPermissions) {
                if (XorDecryptor.decrypt("", "").equals(requestedPermission)) {
                    return true;
                }
            }
        }

        Logger.warn(LOG_TAG, XorDecryptor.decrypt("", ""));
        return false;
    }

    public static float getScreenDensity(Context context) {
        float density = -1.0f;

        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        return density;
    }

    public static String getConfigValue() {
        return SystemPropertyHelper.getSystemProperty(XorDecryptor.decrypt("", ""), "");
    }

    public static boolean isSystemPackage(Context context, String packageName) {
        try {
            PackageInfo pkgInfo = getPackageInfo(context, packageName, 0);
            return isSystemApp(pkgInfo.applicationInfo);
        } catch (Exception e) {
        }

        return false;
    }

    public static int getScreenMinSize(Context context) {
        if (minScreenSide == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(XorDecryptor.decrypt("", ""));
                Display display = windowManager.getDefaultDisplay();
                display.getRealMetrics(metrics);

                minScreenSide = Math.min(metrics.heightPixels, metrics.widthPixels);
            } else {
                minScreenSide = Math.min(
                        context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels
                );
            }
        }

        return minScreenSide;
    }

    public static boolean isDebugBuild() {
        boolean isDebugBuild;

        try {
            isDebugBuild =
                    (Boolean) Class.forName(AppContext.getContext().getPackageName() + XorDecryptor.decrypt("", ""))
                            .getField(XorDecryptor.decrypt("", ""))
                            .get(null);
        } catch (Exception e) {
            isDebugBuild = false;
        }

        return isDebugBuild;
    }

    public static boolean launchApp(Context context, String packageName) {
        boolean launched = false;

        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
                launched = true;
            }
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        return launched;
    }

    public static int getStatusBarHeight() {
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }

        synchronized (DeviceUtils.class) {
            if (statusBarHeight == 0) {
                try {
                    // Resource id is read reflectively; falls back to 20dp when the size is zero.
                    final Class<?> rClass = Class.forName(XorDecryptor.decrypt("", ""));
                    final Object rObject = rClass.newInstance();

                    final String heightName = XorDecryptor.decrypt("", "");
                    final int heightId = Integer.parseInt(rClass.getField(heightName).get(rObject).toString());

                    statusBarHeight = AppContext.getContext().getResources().getDimensionPixelSize(heightId);

                    if (statusBarHeight == 0) {
                        statusBarHeight = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                20.0f,
                                Resources.getSystem().getDisplayMetrics()
                        );
                    }

                    Logger.warn(LOG_TAG, XorDecryptor.decrypt("", "") + statusBarHeight);
                } catch (Exception e) {
                    Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
                }
            }
        }

        return statusBarHeight;
    }

    public static int getScreenMaxSize(Context context) {
        if (maxScreenSide == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(XorDecryptor.decrypt("", ""));
                Display display = windowManager.getDefaultDisplay();
                display.getRealMetrics(metrics);

                maxScreenSide = Math.max(metrics.heightPixels, metrics.widthPixels);
            } else {
                maxScreenSide = Math.max(
                        context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels
                );
            }
        }

        return maxScreenSide;
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable appIcon = null;

        try {
            appIcon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        return appIcon;
    }

    public static int getStatusBarHeightFromRes(Context context) {
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }

        synchronized (DeviceUtils.class) {
            if (statusBarHeight == 0) {
                int resourceId =
                        context.getResources()
                                .getIdentifier(
                                        XorDecryptor.decrypt("", ""),
                                        XorDecryptor.decrypt("", ""),
                                        XorDecryptor.decrypt("", "")
                                );

                if (resourceId > 0) {
                    statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                }
            }
        }

        return statusBarHeight;
    }

    public static String getCachedChannel() {
        return SystemPropertyHelper.getSystemProperty(
                XorDecryptor.decrypt("", ""),
                "");
    }

    public static String getLauncherActivityName(Context context, String packageName) {
        Intent resolveIntent = new Intent(XorDecryptor.decrypt("", ""));
        resolveIntent.setPackage(packageName);
        resolveIntent.addCategory(XorDecryptor.decrypt("", ""));

        try {
            final List<ResolveInfo> appList =
                    context.getPackageManager().queryIntentActivities(resolveIntent, 0);

            if (appList != null && !appList.isEmpty()) {
                return appList.get(0).activityInfo.name;
            }
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        return null;
    }

    public static int getNavigationBarHeight(Context context) {
        if (navigationBarHeight > 0) {
            return navigationBarHeight;
        }

        synchronized (DeviceUtils.class) {
            if (navigationBarHeight == 0) {
                int resourceId =
                        context.getResources()
                                .getIdentifier(
                                        XorDecryptor.decrypt("", ""),
                                        XorDecryptor.decrypt("", ""),
                                        XorDecryptor.decrypt("", ""));

                if (resourceId > 0) {
                    navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                }
            }
        }

        return navigationBarHeight;
    }

    public static String getAppLabel(Context context, String packageName) {
        String appLabel = null;

        try {
            PackageManager pm = context.getPackageManager();
            appLabel = (String) pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        return appLabel;
    }

    public static boolean isMiuiRom() {
        boolean isMiuiRom = false;

        try {
            Class<?> systemPropertiesClass =
                    Class.forName(XorDecryptor.decrypt("", ""));
            Method getMethod = systemPropertiesClass.getMethod(XorDecryptor.decrypt("", ""));
            Object object = getMethod.invoke(null);
            Method booleanValueMethod = object.getClass().getMethod(XorDecryptor.decrypt("", ""));
            isMiuiRom = (Boolean) booleanValueMethod.invoke(object);
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        return isMiuiRom;
    }

    @SuppressLint("HardwareIds")
    private static String getWlanMacAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            if (interfaces == null) {
                return null;
            }

            final String iFaceName = XorDecryptor.decrypt("", "");

            while (interfaces.hasMoreElements()) {
                NetworkInterface iF = interfaces.nextElement();

                if (iF == null) {
                    continue;
                }

                if (!TextUtils.equals(iFaceName, iF.getName())) {
                    continue;
                }

                byte[] addr = iF.getHardwareAddress();

                if (addr == null || addr.length <= 0) {
                    continue;
                }

                StringBuilder buf = new StringBuilder();

                for (byte b : addr) {
                    buf.append(String.format(XorDecryptor.decrypt("", ""), b));
                }

                int length = buf.length();

                if (length > 0) {
                    buf.deleteCharAt(length - 1);
                }

                return buf.toString();
            }
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        return null;
    }


    public static String getAndroidIdRaw(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), XorDecryptor.decrypt("", ""));
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    private static String getMacAddress(Context context) {
        String mac = null;

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mac = ((WifiManager) context.getSystemService(XorDecryptor.decrypt("", "")))
                        .getConnectionInfo()
                        .getMacAddress();
            } else {
                mac = getWlanMacAddress();
            }
        } catch (Exception e) {
            Logger.verbose(LOG_TAG, XorDecryptor.decrypt("", ""), e);
        }

        return mac;
    }


    private static boolean isTopPackage(Context context, String packageName) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(XorDecryptor.decrypt("", ""));
        final List<ActivityManager.RunningTaskInfo> tasks =
                activityManager.getRunningTasks(1);

        return tasks != null &&
                !tasks.isEmpty() &&
                tasks.get(0) != null &&
                tasks.get(0).topActivity != null &&
                TextUtils.equals(tasks.get(0).topActivity.getPackageName(), packageName);
    }

    private static PrefStore getPrefs() {
        if (prefs == null) {
            synchronized (DeviceUtils.class) {
                if (prefs == null) {
                    prefs = new PrefStore(PREFS_NAME);
                }
            }
        }

        return prefs;
    }
}
