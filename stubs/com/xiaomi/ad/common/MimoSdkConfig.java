// Stand-in for the ad SDK's build settings: it runs as an SDK whose ad plug-in is built into the app.
package com.xiaomi.ad.common;

public class MimoSdkConfig {
    public static boolean IS_SDK = true;
    public static String plugUpdateInfo = "builtin";

    public static Object getPlugUpdateInfo() {
        return plugUpdateInfo;
    }
}
