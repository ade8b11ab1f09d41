package com.miui.zeus.utils.network;

import android.util.Pair;

import com.valmeren.core.XorDecryptor;

public class NonNullPair extends Pair<String, String> {
    public NonNullPair(String key, String value) {
        super(key, value);
        if (key == null) {
            throw new IllegalArgumentException(XorDecryptor.decrypt("", ""));
        } else if (value == null) {
            throw new IllegalArgumentException(XorDecryptor.decrypt("", ""));
        }
    }

    public String getKey() {
        return this.first;
    }

    public String getValue() {
        return this.second;
    }
}
