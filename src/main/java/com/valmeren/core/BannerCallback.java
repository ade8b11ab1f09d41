package com.valmeren.core;

import com.android.gs.mi.GsAd;
import com.android.gs.mi.GsAdCallback;

final class BannerCallback implements GsAdCallback {
    final AdManager adManager;

    BannerCallback(AdManager adManager){
        this.adManager = adManager;
    }

    @Override
    public void result(int arg0) {
        StringDecryptor.decrypt("", "");
        new StringBuilder().append(StringDecryptor.decrypt("", "")).append(arg0);
        if (3 == arg0) {
            GsAd.displayBanner(adManager.activity, adManager.bannerContainer, new GsAdCallback() {
                        @Override
                        public void result(int arg0) {
                            StringDecryptor.decrypt("", "");
                            new StringBuilder().append(StringDecryptor.decrypt("", "")).append(arg0);
                            if (4 == arg0) {
                                GsAd.closeBanner();
                            }
                        }
                    }
                    , StringDecryptor.decrypt("", ""));
        } else if (4 == arg0) {
            GsAd.closeBanner();
        }
    }
}
