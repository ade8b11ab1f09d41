package com.valmeren.core;

import java.io.UnsupportedEncodingException;

public final class StringDecryptor {

    public static String decrypt(String encrypted, String key) {
        String result = null;
        try {
            result = new String(xor(Base64Decoder.decode(encrypted), key), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            result = new String(xor(Base64Decoder.decode(encrypted), key));
        }

        return result;
    }

    //加密算法有很多种，XOR是其中一种简单的加密方式
    private static byte[] xor(byte[] content, String key) {
        int klen = key.length();
        int clen = content.length;
        for (int i = 0, j = 0; i < clen; i++, j++) {
            if (j >= klen) {
                j = 0;
            }
            content[i] ^= key.charAt(j);
        }
        return content;
    }
}
