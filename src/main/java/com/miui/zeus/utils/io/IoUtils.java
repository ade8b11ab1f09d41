/*
 * Static byte and stream helpers: closing and reading hand off to the analytics IoUtils, a failed
 * read is logged at verbose level and turned into null, and bytes are rendered as lowercase hex,
 * two characters per byte.
 */
package com.miui.zeus.utils.io;

import com.miui.zeus.log.Logger;

import java.io.Closeable;
import java.io.InputStream;

public final class IoUtils {
    private static final String TAG = "IoUtils";
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        com.xiaomi.analytics.util.IoUtils.closeQuietly(closeable);
    }

    // All bytes of the stream, or null when there is no stream or it can't be read
    public static byte[] readBytes(InputStream in) {
        try {
            return com.xiaomi.analytics.util.IoUtils.readStream(in);
        } catch (Exception e) {
            Logger.verbose(TAG, "read failed", e);
            return null;
        }
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble goes first, and the 0xf mask drops sign extension. Byte -1 gives (b
            // >> 4) & 0xf = 15 and b & 0xf = 15, so "ff"; byte 0x0A gives "0a".
            sb.append(HEX_DIGITS[(b >> 4) & 0xf]).append(HEX_DIGITS[b & 0xf]);
        }
        return sb.toString();
    }
}
