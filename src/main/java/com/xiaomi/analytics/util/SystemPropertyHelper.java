package com.xiaomi.analytics.util;

import com.valmeren.core.StringDecoder;

public class SystemPropertyHelper {
    private static final String logTag = StringDecoder.decode("");

    public static String getSystemProperty(String key) {
        return getSystemProperty(key, "");
    }

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            return (String) Class.forName(StringDecoder.decode("")).getMethod(StringDecoder.decode(""), new Class[]{String.class, String.class}).invoke(null, new Object[]{key, defaultValue});
        } catch (Exception e) {
            Logger.withPrefix(logTag);
            StringDecoder.decode("");
            return defaultValue;
        }
    }
}
