package com.xiaomi.analytics.util;

import android.text.TextUtils;

import com.valmeren.core.StringDecoder;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public class HashUtils {
    public static String hash(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return hash(content.getBytes());
    }

    public static String hash(byte[] contentBytes) {
        String result = "";
        if (contentBytes != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(""));
                digest.update(contentBytes);
                result = String.format(StringDecoder.decode(""), new BigInteger(1, digest.digest()));
            } catch (Exception e) {
                // falls back to an empty result
            }
        }
        return result.toLowerCase();
    }

    public static <T> T[] toArray(List<T> list, Class<T> cl) {
        if (list == null || list.size() <= 0) {
            return null;
        }
        T[] arrays = (T[]) Array.newInstance(cl, list.size());
        for (int i = 0; i < list.size(); i++) {
            arrays[i] = list.get(i);
        }
        return arrays;
    }
}
