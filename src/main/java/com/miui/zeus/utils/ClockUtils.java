/*
 * Builds one-time values from the clock and a shared SecureRandom.
 */
package com.miui.zeus.utils;

import java.security.SecureRandom;

public final class ClockUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    private ClockUtils() {
    }

    // A one-time value: the current time in milliseconds and a random part, in hexadecimal
    public static String generateNonce() {
        // The parts are neither zero-padded nor separated, so the length varies.
        return Long.toHexString(System.currentTimeMillis()) + Long.toHexString(RANDOM.nextLong());
    }
}
