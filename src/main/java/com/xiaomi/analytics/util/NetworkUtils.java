package com.xiaomi.analytics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valmeren.core.StringDecoder;

public class NetworkUtils {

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
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
        case TelephonyManager.NETWORK_TYPE_GSM:
            return NetworkType.MOBILE_2G;
            
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            return NetworkType.MOBILE_3G;
            
        case TelephonyManager.NETWORK_TYPE_LTE:
        case TelephonyManager.NETWORK_TYPE_IWLAN:
        case 19: //TelephonyManager.NETWORK_TYPE_LTE_CA:
            return NetworkType.MOBILE_4G;
            
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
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

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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
