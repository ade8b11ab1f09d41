/*
 * Timing constants in milliseconds, plus a helper that tells whether an interval has passed.
 */
package com.xiaomi.analytics.util;

public class AnalyticsConfig {
    public static final int BASE_INTERVAL = 1000;
    public static final int MIN_INTERVAL_MS = 60 * 1000;
    public static final long TIMEOUT = 1000L;
    public static final long UPDATE_CHECK_INTERVAL = 60 * 60 * 1000L;
    public static long updateInterval = 24 * 60 * 60 * 1000L;

    public static boolean isElapsed(long since, int interval) {
        // Uses wall-clock time, so since must be a currentTimeMillis value. With since = 1000 and
        // interval 60000, the result turns true once the clock reaches 61000; a clock set back
        // makes the difference negative and gives false.
        return System.currentTimeMillis() - since >= interval;
    }
}
