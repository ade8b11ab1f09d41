package com.miui.zeus.utils.network2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 用于获得网络状态
 */

public final class NetworkUtils {

    public static final int SHORT_TIMEOUT_MS = 5 * 1000;
    public static final int LONG_TIMEOUT_MS = 20 * 1000;
    public static final int RETRY_COUNT = 5;
    public static final int TYPE_WIFI = -1;
    public static final int TYPE_NONE = 0;
    private static String TAG = XorDecryptor.decrypt("", "");

    private NetworkUtils() {
    }

    private static ConnectionType toConnectionType(int type) {
        ConnectionType connectionType;
        switch (type) {
            case TYPE_WIFI:
                connectionType = ConnectionType.WIFI;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                connectionType = ConnectionType.MN3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                connectionType = ConnectionType.MN4G;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                connectionType = ConnectionType.MN2G;
                break;
            default:
                connectionType = ConnectionType.NONE;
        }
        return connectionType;
    }

    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(nif.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", ""), e);
        }
        return null;
    }

    public static boolean isWifi(Context context) {
        ConnectionType connectionType = getConnectionType(context);
        return ConnectionType.WIFI.equals(connectionType);
    }

    public static boolean isAllowedForNetwork(Context context, int taskNetworkType) {
        ConnectionType connectionType = getConnectionType(context);
        if (connectionType == ConnectionType.NONE) {
            return false;
        } else if (connectionType == ConnectionType.WIFI) {
            return NetworkType.isAllowedOnWifi(taskNetworkType);
        } else if (connectionType == ConnectionType.MN2G) {
            return NetworkType.isAllowedOn2G(taskNetworkType);
        } else if (connectionType == ConnectionType.MN3G) {
            return NetworkType.isAllowedOn3G(taskNetworkType);
        } else if (connectionType == ConnectionType.MN4G) {
            return NetworkType.isAllowedOn4G(taskNetworkType);
        } else {
            return false;
        }
    }

    public static boolean isNetwork4G(Context context) {
        ConnectionType connectionType = getConnectionType(context);
        return ConnectionType.MN4G.equals(connectionType);
    }

    public static boolean isNetworkTypeKnown(Context context) {
        getConnectionType(context);
        return true;
    }

    /**
     * @return Return the name of the current network type
     */
    public static String getNetworkTypeName(Context context) {
        ConnectionType connectionType = getConnectionType(context);
        return connectionType.name();
    }

    /**
     * @return Return the subscriber ID's prefix or null if failed to get subscriber ID
     */
    public static String getSubscriberPrefix(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    XorDecryptor.decrypt("", ""));
            String subscriberID = telephonyManager.getSubscriberId();
            if (TextUtils.isEmpty(subscriberID) || subscriberID.length() < 5) {
                return null;
            } else {
                return subscriberID.substring(0, 5);
            }
        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", ""), e);
            return null;
        }
    }

    /**
     * Retrieve raw network type.
     *
     * @return Returns -1 for WIFI, Returns type from {@link TelephonyManager} for cellular. Returns
     * 0 for no network.
     */
    public static int getRawNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    XorDecryptor.decrypt("", ""));
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                return TYPE_NONE;
            }

            boolean isUnmetered = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                isUnmetered = !cm.isActiveNetworkMetered();
            } else {
                // Below Jelly Bean, treat WiFi as unmetered
                isUnmetered = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
            if (isUnmetered) {
                return TYPE_WIFI;
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                        XorDecryptor.decrypt("", ""));
                return telephonyManager.getNetworkType();
            }
        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", ""), e);
            return TYPE_NONE;
        }
    }

    private static ConnectionType getConnectionType(Context context) {
        return toConnectionType(getRawNetworkType(context));
    }

}
