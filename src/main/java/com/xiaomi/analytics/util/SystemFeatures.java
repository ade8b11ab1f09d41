package com.xiaomi.analytics.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.valmeren.core.StringDecoder;

public class SystemFeatures {
    private static final String tag = StringDecoder.decode("");

    public static boolean isPrimaryFlagEnabled() {
        try {
            Class systemClass = Class.forName(StringDecoder.decode(""));
            return (Boolean) systemClass.getField(StringDecoder.decode("")).get(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSecondaryFlagEnabled() {
        try {
            Class systemClass = Class.forName(StringDecoder.decode(""));
            return (Boolean) systemClass.getField(StringDecoder.decode("")).get(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isTertiaryFlagEnabled() {
        try {
            Class systemClass = Class.forName(StringDecoder.decode(""));
            return (Boolean) systemClass.getField(StringDecoder.decode("")).get(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isQuaternaryFlagEnabled() {
        try {
            Class systemClass = Class.forName(StringDecoder.decode(""));
            return (Boolean) systemClass.getField(StringDecoder.decode("")).get(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isQuinaryFlagEnabled() {
        try {
            Class systemClass = Class.forName(StringDecoder.decode(""));
            return (Boolean) systemClass.getField(StringDecoder.decode("")).get(null);
        } catch (Exception e) {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isGlobalSettingEnabled(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return true;
            }
            boolean isEnabled = Settings.Global.getInt(context.getContentResolver(), StringDecoder.decode(""), 0) != 0;
            if (!isEnabled) {
                Logger.info(tag, StringDecoder.decode("") + false);
            }
            return isEnabled;
        } catch (Exception e) {
            Logger.debug(tag, StringDecoder.decode(""), e);
            return true;
        }
    }

    public static boolean isDisabledBySystem(Context context, String logTag) {
        if (isQuinaryFlagEnabled()) {
            Logger.info(logTag, StringDecoder.decode(""));
            return true;
        }
        if (!isGlobalSettingEnabled(context)) {
            Logger.info(logTag, StringDecoder.decode(""));
            return true;
        }
        return false;
    }
}
