/*
 * Passes the encrypted string and key straight to StringDecryptor.decrypt and returns its result.
 */
package com.valmeren.core;

public final class KeyedStringDecoder {

    public static String decode(String encrypted, String key) {
        return StringDecryptor.decrypt(encrypted, key);
    }
}
