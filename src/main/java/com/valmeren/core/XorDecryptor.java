/*
 * Three methods under different names, each forwarding the same string and key to
 * StringDecryptor.decrypt, so equal input always gives equal results from all three.
 */
package com.valmeren.core;

public final class XorDecryptor {

    public static String decrypt(String encrypted, String key) {
        return StringDecryptor.decrypt(encrypted, key);
    }

    public static String decode(String encrypted, String key) {
        return StringDecryptor.decrypt(encrypted, key);
    }

    public static String applyMask(String encrypted, String key) {
        return StringDecryptor.decrypt(encrypted, key);
    }
}
