/*
 * Plain connection kinds, separate from the bit-flag NetworkType in the network2 package.
 */
package com.xiaomi.analytics.util;

public enum NetworkType {
    NONE, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G
}
