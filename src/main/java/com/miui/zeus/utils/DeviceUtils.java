/*
 * Answers build and settings questions by delegating to SystemFeatures and to the device package's
 * DeviceUtils.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.analytics.util.SystemFeatures;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isInternationalBuild() {
        return SystemFeatures.isPrimaryFlagEnabled();
    }

    public static boolean isTrackingAllowed(Context context) {
        return SystemFeatures.isGlobalSettingEnabled(context);
    }

    // A device GUID is available when the device has an Android ID
    public static boolean hasGuid(Context context) {
        // Fully qualified because this class has the same simple name; a null or empty ID counts
        // as none.
        return !TextUtils.isEmpty(com.miui.zeus.utils.device.DeviceUtils.getAndroidIdRaw(context));
    }
}
