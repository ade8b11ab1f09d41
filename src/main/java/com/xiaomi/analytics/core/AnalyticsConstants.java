/*
 * Holds shared analytics constants: decoded names for preferences and keys, minimum version
 * thresholds for the app and the core, and timing values derived from AnalyticsConfig.
 */
package com.xiaomi.analytics.core;

import com.valmeren.core.StringDecoder;
import com.xiaomi.analytics.util.AnalyticsConfig;

public class AnalyticsConstants {
    public static final String PREFS_NAME = StringDecoder.decode("");
    public static final String KEY_POLICY_FILE = StringDecoder.decode(
            "");
    public static final String KEY_CONFIG = StringDecoder.decode(
            "");
    public static final String EMPTY_SUFFIX = StringDecoder.decode("");

    public static final Version minVersion = new Version(StringDecoder.decode(""));

    public static final Version minCoreVersion = new Version(StringDecoder.decode(""));
    /**
     * Thirty base intervals; its unit is whatever AnalyticsConfig.BASE_INTERVAL uses.
     */
    public static final int CONNECTION_TIMEOUT = AnalyticsConfig.BASE_INTERVAL * 30;
    public static final int MIN_INTERVAL = AnalyticsConfig.MIN_INTERVAL_MS;
}
