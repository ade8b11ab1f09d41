package com.valmeren.core;

public final class StringDecryptor2 {

    public static String decrypt(String encrypted) {
        return StringDecryptor.decrypt(encrypted, "ghdfrsk*8");
    }

}
