package com.xiaomi.ad.tracking;

import android.content.Context;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.utils.StringUtils;

public class PrefsCounter {

    private static final String PREFS_NAME = XorDecryptor.decrypt("", "");
    private static final int DEFAULT_VALUE = -1;
    private static final String COUNT_KEY = XorDecryptor.decrypt("", "");
    private static final String KEY_SUFFIX = XorDecryptor.decrypt("", "");

    public static int getCount(Context context) {
        try {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(COUNT_KEY, DEFAULT_VALUE);
        } catch (Exception e) {
            return DEFAULT_VALUE;
        }
    }

    public static int getCount(Context context, String tag) {
        try {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(buildKey(tag), DEFAULT_VALUE);
        } catch (Exception e) {
            return DEFAULT_VALUE;
        }
    }

    // Preference key derived from the tag
    private static String buildKey(String tag) {
        return StringUtils.nullToEmpty(tag) + KEY_SUFFIX;
    }

    public static void setCount(Context context, final int count) {
        try {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(COUNT_KEY, count).apply();
        } catch (Exception ignored) {
        }
    }

    public static void setCount(Context context, String tag, final int count) {
        try {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(buildKey(tag), count).apply();
        } catch (Exception ignored) {
        }
    }
}
