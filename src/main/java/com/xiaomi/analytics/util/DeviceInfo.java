package com.xiaomi.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valmeren.core.StringDecoder;

public class DeviceInfo {
    private static final String logTag = StringDecoder.decode("");
    private static final String prefsName = StringDecoder.decode("");
    private static final String legacyKey = StringDecoder.decode("");
    private static final String migratedFlagKey = StringDecoder.decode("");
    private static final String primaryPropKey = StringDecoder.decode("");
    private static final String secondaryPropKey = StringDecoder.decode("");
    private static String deviceId;

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getHashedDeviceId(Context context) {
        String deviceId = fetchDeviceId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return HashUtils.hash(deviceId);
        }
        return "";
    }

    public static String getPrimarySystemProperty() {
        return SystemPropertyHelper.getSystemProperty(primaryPropKey, "");
    }

    public static String getHashedMacAddress(Context context) {
        try {
            String macAddress = ((WifiManager) context.getSystemService(StringDecoder.decode(""))).getConnectionInfo()
                    .getMacAddress();
            if (!TextUtils.isEmpty(macAddress)) {
                return HashUtils.hash(macAddress);
            }
        } catch (Exception e) {
            Logger.withPrefix(logTag);
            StringDecoder.decode("");
        }
        return "";
    }

    public static String getRomType() {
        String romName;
        if (SystemFeatures.isSecondaryFlagEnabled()) {
            romName = "";
        } else if (SystemFeatures.isQuaternaryFlagEnabled()) {
            romName = "";
        } else if (SystemFeatures.isTertiaryFlagEnabled()) {
            romName = "";
        } else {
            return "";
        }
        return StringDecoder.decode(romName);
    }

    public static void clearLegacyPreference(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (!preferences.getBoolean(migratedFlagKey, false)) {
                preferences.edit().remove(legacyKey).apply();
                preferences.edit().putBoolean(migratedFlagKey, true).apply();
            }
        } catch (Exception e) {
            Logger.debug(logTag, StringDecoder.decode(""), e);
        }
    }

    public static String getSecondarySystemProperty() {
        return SystemPropertyHelper.getSystemProperty(secondaryPropKey, "");
    }

    private static String fetchDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            try {
                TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
                Logger.info(logTag, StringDecoder.decode(""), e);
            }
        }
        return deviceId;
    }

    public static String getSystemPropertyWithFallback() {
        String value = "";
        try {
            String prop = SystemPropertyHelper.getSystemProperty(StringDecoder.decode(""), value);
            if (TextUtils.isEmpty(prop)) {
                prop = SystemPropertyHelper.getSystemProperty(StringDecoder.decode(""), value);
            }
            value = prop;
        } catch (Exception e) {
            Logger.debug(logTag, StringDecoder.decode(""), e);
        }
        return value;
    }

    public static String getIncrementalVersion() {
        return Build.VERSION.INCREMENTAL;
    }
}
