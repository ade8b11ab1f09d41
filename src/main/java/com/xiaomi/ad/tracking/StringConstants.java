package com.xiaomi.ad.tracking;

import com.valmeren.core.XorDecryptor;

public class StringConstants {

    public static final String CONST_01 = XorDecryptor.decrypt("", "");
    public static final String CONST_02 = XorDecryptor.decrypt("", "");
    public static final String CONST_03 = XorDecryptor.decrypt("", "");
    public static final String CONST_04 = XorDecryptor.decrypt("", "");
    public static final String CONST_05 = XorDecryptor.decrypt("", "");
    public static final String CONST_06 = XorDecryptor.decrypt("", "");
    public static final String CONST_07 = XorDecryptor.decrypt("", "");
    public static final String CONST_08 = XorDecryptor.decrypt("", "");
    public static final String CONST_09 = XorDecryptor.decrypt("", "");
    public static final String CONST_10 = XorDecryptor.decrypt("", "");
    public static final String CONST_11 = XorDecryptor.decrypt("", "");
    public static final String CONST_12 = XorDecryptor.decrypt("", "");
    public static final String CONST_13 = XorDecryptor.decrypt("", "");

    public static final String CONST_14 = XorDecryptor.decrypt("", "");
    public static final String CONST_15 = XorDecryptor.decrypt("", "");
    public static final String CONST_16 = XorDecryptor.decrypt("", "");

    public static final String CONST_17 = XorDecryptor.decrypt("", "");
    public static final String CONST_18 = XorDecryptor.decrypt("", "");
    public static final String CONST_19 = XorDecryptor.decrypt("", "");
    public static final String CONST_20 = XorDecryptor.decrypt("", "");
    public static final String CONST_21 = XorDecryptor.decrypt("", "");
    public static final String CONST_22 = XorDecryptor.decrypt("", "");
    public static final String CONST_23 = XorDecryptor.decrypt("", "");
    public static final String CONST_24 = XorDecryptor.decrypt("", "");

    public static final String CONST_25 = XorDecryptor.decrypt("", "");
    public static final String CONST_26 = XorDecryptor.decrypt("", "");
    public static final String CONST_27 = XorDecryptor.decrypt("", "");
    public static final String CONST_28 = XorDecryptor.decrypt("", "");
    public static final String CONST_29 = XorDecryptor.decrypt("", "");
    public static final String CONST_30 = XorDecryptor.decrypt("", "");
    public static final String CONST_31 = XorDecryptor.decrypt("", "");
    public static final String CONST_32 = XorDecryptor.decrypt("", "");
    public static final String CONST_33 = XorDecryptor.decrypt("", "");
    public static final String CONST_34 = XorDecryptor.decrypt("", "");
    public static final String CONST_35 = XorDecryptor.decrypt("", "");
    public static final String CONST_36 = XorDecryptor.decrypt("", "");
    public static final String CONST_37 = XorDecryptor.decrypt("", "");
    public static final String CONST_38 = XorDecryptor.decrypt("", "");

    public static final String CONST_39 = XorDecryptor.decrypt("", "");
    public static final String CONST_40 = XorDecryptor.decrypt("", "");
    public static final String CONST_41 = XorDecryptor.decrypt("", "");
    public static final String CONST_42 = XorDecryptor.decrypt("", "");

    public static final String CONST_43 = XorDecryptor.decrypt("", "");
    public static final String CONST_44 = XorDecryptor.decrypt("", "");
}
