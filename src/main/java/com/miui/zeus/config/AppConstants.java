/*
 * Holds fixed configuration values: version 1, a disabled flag, and four string keys, each
 * produced by XorDecryptor.decrypt when the class is loaded.
 */
package com.miui.zeus.config;

import com.valmeren.core.XorDecryptor;

public final class AppConstants {
    public static final int VERSION = 1;
    public static final boolean ENABLED = false;
    public static final String KEY_ONE = XorDecryptor.decrypt("", "");
    public static final String KEY_TWO = XorDecryptor.decrypt("", "");
    public static final String KEY_THREE = XorDecryptor.decrypt("", "");
    public static final String KEY_FOUR = XorDecryptor.decrypt("", "");
}
