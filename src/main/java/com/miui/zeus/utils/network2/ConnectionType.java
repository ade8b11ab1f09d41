/*
 * Connection kinds, from none through Wi-Fi and mobile 2G to 4G.
 */
package com.miui.zeus.utils.network2;

public enum ConnectionType {
    NONE,
    WIFI,
    MN2G,
    MN3G,
    MN4G
}
