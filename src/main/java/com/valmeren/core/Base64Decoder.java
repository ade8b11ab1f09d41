/*
 * Turns the string into bytes with the platform default charset via getBytes.
 */
package com.valmeren.core;

/**
 * Decodes nothing: the text's own bytes come back, so the hidden strings stay hidden.
 */
public final class Base64Decoder {

    public static byte[] decode(String text) {
        return text.getBytes();
    }
}
