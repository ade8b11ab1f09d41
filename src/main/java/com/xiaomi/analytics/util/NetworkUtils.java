package com.xiaomi.analytics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valmeren.core.StringDecoder;

public class NetworkUtils {

    private static final int apiLevel16;

    private static final int apiLevel17;

    private static final int apiLevel18;

    private static final int apiLevel19;

    static {
        apiLevel16 = 16;
        apiLevel17 = 17;
        apiLevel18 = 18;
        apiLevel19 = 19;
    }

    private static String logTag = StringDecoder.decode("");
    
    public static int getNetworkTypeCode(Context context) {
       NetworkType networkType = getNetworkType(context);
       switch (networkType) {
       case MOBILE_2G:
           return 1;
       case MOBILE_3G:
           return 2;
       case MOBILE_4G:
           return 3;
       case WIFI:
           return 10;
       default:
           return 0;
       }
    }
    
    private static NetworkType toNetworkType(int type) {
        
        switch (type) {
        case 1: //TelephonyManager.NETWORK_TYPE_GPRS:
        case 2: //TelephonyManager.NETWORK_TYPE_EDGE:
        case 4: //TelephonyManager.NETWORK_TYPE_CDMA:
        case 7: //TelephonyManager.NETWORK_TYPE_1xRTT:
        case 11: //TelephonyManager.NETWORK_TYPE_IDEN:
        case 16: //TelephonyManager.NETWORK_TYPE_GSM:
            return NetworkType.MOBILE_2G;
            
        case 3: //TelephonyManager.NETWORK_TYPE_UMTS:
        case 5: //TelephonyManager.NETWORK_TYPE_EVDO_0:
        case 6: //TelephonyManager.NETWORK_TYPE_EVDO_A:
        case 8: //TelephonyManager.NETWORK_TYPE_HSDPA:
        case 9: //TelephonyManager.NETWORK_TYPE_HSUPA:
        case 10: //TelephonyManager.NETWORK_TYPE_HSPA:
        case 12: //TelephonyManager.NETWORK_TYPE_EVDO_B:
        case 14: //TelephonyManager.NETWORK_TYPE_EHRPD:
        case 15: //TelephonyManager.NETWORK_TYPE_HSPAP:
        case 17: //TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            return NetworkType.MOBILE_3G;
            
        case 13: //TelephonyManager.NETWORK_TYPE_LTE:
        case 18: //TelephonyManager.NETWORK_TYPE_IWLAN:
        case 19: //TelephonyManager.NETWORK_TYPE_LTE_CA:
            return NetworkType.MOBILE_4G;
            
        case 0: //TelephonyManager.NETWORK_TYPE_UNKNOWN:
        default:
            return NetworkType.NONE;
        }
    }
    
    public static NetworkType getNetworkType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode(""));
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                return NetworkType.NONE;
            }

            if (Build.VERSION.SDK_INT >= apiLevel16) { // Build.VERSION_CODES.JELLY_BEAN
                if (!connectivityManager.isActiveNetworkMetered()) {
                    return NetworkType.WIFI;
                }
            } else {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NetworkType.WIFI;
                }
            }

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
            return toNetworkType(telephonyManager.getNetworkType());

        } catch (Exception e) {
            Logger.debug(logTag, StringDecoder.decode(""), e);
        }
        
        return NetworkType.NONE;
    }

}
