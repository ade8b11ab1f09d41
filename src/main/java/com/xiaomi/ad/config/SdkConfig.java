package com.xiaomi.ad.config;

import com.valmeren.core.XorDecryptor;

public final class SdkConfig {
    public static final boolean ENABLED = true;
    public static final boolean DEBUG_ENABLED = false;
    public static final int VERSION = 1;
    public static final String CONFIG_KEY_B = XorDecryptor.decrypt("", "");
    public static final String CONFIG_KEY_C = XorDecryptor.decrypt("", "");
    public static final String EMPTY_VALUE = XorDecryptor.decrypt("", "");
    public static final String CONFIG_KEY_F = XorDecryptor.decrypt("", "");
    public SdkConfig() {
    }
}
