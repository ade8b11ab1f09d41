package com.valmeren.core;

public final class AdConfig {
    public final static String bannerPlacementIdLegacy = StringDecryptor.decrypt("", "");
    public final static String insertPlacementIdLegacy = StringDecryptor.decrypt("", "");

    public final static String bannerPlacementId = StringDecryptor.decrypt("", "");
    public final static String insertPlacementId = StringDecryptor.decrypt("", "");
    public final static String rewardPlacementId = StringDecryptor.decrypt("", "");

    public static String sdkAppId = StringDecryptor.decrypt("", "");

    public static String sdkAppKey = StringDecryptor.decrypt("", "");

    public static String adSdkAppId = StringDecryptor.decrypt("", "");

    public static String emptyText = "";

}
