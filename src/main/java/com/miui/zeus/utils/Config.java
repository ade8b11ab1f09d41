/*
 * Time constants in milliseconds and an expiry test against the wall clock.
 */
package com.miui.zeus.utils;

public final class Config {
    public static final long SECOND_MILLIS = 1000L;
    public static final long DAY_MILLIS = 24 * 60 * 60 * SECOND_MILLIS;
    public static final int BASE_TIMEOUT = 1000;
    public static final long maxWaitMs = 3 * SECOND_MILLIS;

    private Config() {
    }

    public static boolean isExpired(long time, long duration) {
        // Strictly greater: with time 1000 and duration 3000, the result is true only once the
        // clock passes 4000.
        return System.currentTimeMillis() - time > duration;
    }
}
