/*
 * Single-argument decode that forwards to StringDecryptor2.decrypt.
 */
package com.valmeren.core;

public final class StringDecoder {

    public static String decode(String encrypted) {
        return StringDecryptor2.decrypt(encrypted);
    }
}
