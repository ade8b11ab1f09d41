/*
 * Small string helper that turns null into the empty string.
 */
package com.miui.zeus.utils;

public final class StringUtils {
    private StringUtils() {
    }

    // Null becomes the empty string, so that it can be part of a key
    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
