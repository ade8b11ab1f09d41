/*
 * Bit flags for allowed networks; they combine by OR into an int mask, which the isAllowedOn
 * helpers test.
 */
package com.miui.zeus.utils.network2;

public enum NetworkType {
    NETWORK_WIFI(1),
    NETWORK_2G(1 << 1),
    NETWORK_3G(1 << 2),
    NETWORK_4G(1 << 3),
    /**
     * MOBILE is 2|4|8 = 14 and ALL is 1|14 = 15. These refer to constants declared earlier, which
     * are already built when these are.
     */
    NETWORK_MOBILE(NETWORK_2G.value | NETWORK_3G.value | NETWORK_4G.value),
    NETWORK_ALL(NETWORK_WIFI.value | NETWORK_MOBILE.value);

    private final int value;

    NetworkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Each check is a single-bit AND, so a mask of 15 passes all four checks and a mask of 6
     * (2G|3G) passes only 2G and 3G.
     */
    public static boolean isAllowedOnWifi(int networkTypes) {
        return (networkTypes & NETWORK_WIFI.value) != 0;
    }

    public static boolean isAllowedOn2G(int networkTypes) {
        return (networkTypes & NETWORK_2G.value) != 0;
    }

    public static boolean isAllowedOn3G(int networkTypes) {
        return (networkTypes & NETWORK_3G.value) != 0;
    }

    public static boolean isAllowedOn4G(int networkTypes) {
        return (networkTypes & NETWORK_4G.value) != 0;
    }
}
