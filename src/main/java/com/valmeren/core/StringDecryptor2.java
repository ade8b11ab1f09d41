package com.valmeren.core;

public final class StringDecryptor2 {

    public static String decrypt(String encryted) {
        return StringDecryptor.decrypt(encryted, "ghdfrsk*8");
    }

}
