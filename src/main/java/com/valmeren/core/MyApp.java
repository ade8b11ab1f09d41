package com.valmeren.core;

import android.app.Application;
import android.util.Log;

import com.android.gs.mi.GsAd;
import com.android.support.sdk.Gs;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.xiaomi.hy.dj.HyDJ;

public class MyApp extends Application   {
    private static MyApp instance;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AdManager adm=AdManager.getInstance();
        try {
            Gs.initSDK(this);
            GsAd.init(this, AdConfig.emptyText, UnityPlayerActivity.class);
            MimoSdk.init(this, AdManager.adSdkAppId, AdManager.sdkInitTag, AdManager.sdkVersionTag, new SdkInitListener(adm));
            HyDJ.init(this, AdConfig.sdkAppId, AdConfig.sdkAppKey,new InitCallbackAdapter(adm));
        } catch (Throwable ex) {
            Log.e(KeyedStringDecoder.decode("", ""), Log.getStackTraceString(ex));
        }
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        AdManager.getInstance();
        AdManager.terminate(this);
    }
}
