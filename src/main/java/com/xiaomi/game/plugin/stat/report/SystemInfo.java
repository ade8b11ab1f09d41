/*
 * Device facts and request signing for stat reports. The device key is the SHA-256 hex digest of
 * the Android id plus the package name. addSignature uses that key for HMAC-SHA256 over the sorted
 * params and user id, and stores the hex result back into the params under "sign".
 */
package com.xiaomi.game.plugin.stat.report;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.miui.zeus.utils.io.IoUtils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class SystemInfo {
    static final String SIGNATURE_KEY = "sign";

    static String getDeviceModel() {
        return Build.MODEL;
    }

    static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id is mapped to an empty string, so the concatenation never contains the text
        // "null".
        return id == null ? "" : id;
    }

    // per-device key: SHA-256 of the device id and the package name
    static String getDeviceKey(Context context) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The hex form of the 32-byte digest is 64 characters, and the UTF-8 bytes of those
        // characters, not the raw digest, become the HMAC key.
        return IoUtils.toHexString(digest.digest((getDeviceId(context) + context.getPackageName()).getBytes("UTF-8")));
    }

    // HMAC-SHA256 with the device key over the params sorted by name and the user id
    static void addSignature(Map<String, String> params, String deviceKey, String userId) throws Exception {
        StringBuilder data = new StringBuilder();
        // TreeMap sorts by key, so the caller's map order doesn't matter: {b=2, a=1} with user u
        // gives the data "a=1&b=2&u". A null key makes TreeMap throw.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            data.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        data.append(userId);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(deviceKey.getBytes("UTF-8"), "HmacSHA256"));
        // The signature goes into the caller's map, which must therefore be mutable. Signing the
        // same map twice puts the old sign entry into the new data.
        params.put(SIGNATURE_KEY, IoUtils.toHexString(mac.doFinal(data.toString().getBytes("UTF-8"))));
    }
}
