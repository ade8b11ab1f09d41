package com.valmeren.core;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.android.gs.mi.GsAd;
import com.android.gs.mi.GsAdCallback;
import com.xiaomi.hy.dj.HyDJ;

@SuppressWarnings("ALL")
public class AdManager {

    private static volatile AdManager instance = null;
    Activity activity;
    LinearLayout bannerContainer;

    private AdManager() {
    }

    static final String sdkInitTag = StringDecryptor.decrypt("", "");
    static final String sdkVersionTag = StringDecryptor.decrypt("", "");

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }
    static final String adSdkAppId = AdConfig.adSdkAppId;

    public static void terminate(final Application application) {
        HyDJ.getInstance().onTerminate(application);
    }

    Handler bannerHandler = new Handler(Looper.getMainLooper());
    private Handler uiHandler = new Handler(Looper.getMainLooper());


    // Shows a banner at most every two seconds, then reschedules itself by the SDK's loop time
    Runnable bannerLoopTask = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            if ((now - lastBannerTime) > 2000L) {
                lastBannerTime = now;
                GsAd.displayBanner(activity, bannerContainer, new BannerCallback(AdManager.this), StringDecryptor.decrypt("", ""));
            }

            int nextInterval = GsAd.getBannerLoopTime();
            StringDecryptor.decrypt("", "");
            new StringBuilder().append(StringDecryptor.decrypt("", "")).append(nextInterval);

            if (nextInterval < 0){
                return;
            }
            if (nextInterval < 5000) {
                nextInterval = (int) (Math.random() * 2000) + 5000;
            }
            bannerHandler.postDelayed(this, nextInterval);
        }
    };
    boolean bannerRunning = false;

    Runnable insertTask = new Runnable() {
        @Override
        public void run() {
            showInsert();
        }
    };

    private long lastBannerTime = 0;
    private long lastInsertTime = 0;

    public final void showInsert() {

        if (GsAd.isValueUser() || (System.currentTimeMillis() - lastInsertTime > 61000)) {
            GsAd.displayInsert(activity, new GsAdCallback() {
                        @Override
                        public void result(int code) {
                            if (4 == code) {
                                GsAd.closeInsert();
                            } else if (2 == code) {
                                lastInsertTime = System.currentTimeMillis();
                            }
                        }
                    }
                    , StringDecryptor.decrypt("", ""));

        }
    }

    long lastBackPressTime = 0;

}
