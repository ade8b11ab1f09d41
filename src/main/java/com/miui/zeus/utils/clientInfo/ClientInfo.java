/*
 * Builds JSON objects describing the device, its identifiers and the running app, taking each
 * value from the device package's DeviceUtils or the Context. getDeviceInfo passes a JSONException
 * on to its caller. The other two log it and return whatever fields were added before the failure.
 */
package com.miui.zeus.utils.clientInfo;

import android.content.Context;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.device.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClientInfo {
    private static final String TAG = "ClientInfo";

    private ClientInfo() {
    }

    public static JSONObject getDeviceInfo(Context context) throws JSONException {
        JSONObject info = new JSONObject();
        // JSONObject.put with a null value removes the key, so a missing value leaves its field
        // out instead of storing null.
        info.put("model", DeviceUtils.getModel());
        info.put("device", DeviceUtils.getDevice());
        info.put("osVersion", DeviceUtils.getOsVersion(context));
        info.put("incremental", DeviceUtils.getBuildIncremental());
        info.put("locale", DeviceUtils.getLocale());
        info.put("language", DeviceUtils.getLanguage());
        info.put("country", DeviceUtils.getCountry());
        info.put("density", DeviceUtils.getScreenDensity(context));
        return info;
    }

    public static JSONObject getIdInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            // Each identifier is put exactly as DeviceUtils returns it; this class applies no
            // hashing of its own.
            info.put("imei", DeviceUtils.getHashedImei(context));
            info.put("mac", DeviceUtils.getHashedMacAddress(context));
            info.put("androidId", DeviceUtils.getHashedAndroidId(context));
        } catch (JSONException e) {
            Logger.verbose(TAG, "id info failed", e);
        }
        return info;
    }

    public static JSONObject getCurrentAppInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("packageName", context.getPackageName());
            info.put("versionName", DeviceUtils.getCurrentVersionName(context));
            info.put("versionCode", DeviceUtils.getCurrentVersionCode(context));
        } catch (JSONException e) {
            Logger.verbose(TAG, "app info failed", e);
        }
        return info;
    }
}
