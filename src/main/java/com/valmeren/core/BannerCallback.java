package com.valmeren.core;

import com.android.gs.mi.GsAd;
import com.android.gs.mi.GsAdCallback;

final class BannerCallback implements GsAdCallback {
    final AdManager adManager;

    BannerCallback(AdManager adManager){
        this.adManager = adManager;
    }

    @Override
    public void result(int code) {
        StringDecryptor.decrypt("", "");
        new StringBuilder().append(StringDecryptor.decrypt("", "")).append(code);
        if (3 == code) {
            GsAd.displayBanner(adManager.activity, adManager.bannerContainer, new GsAdCallback() {
                        @Override
                        public void result(int code) {
                            StringDecryptor.decrypt("", "");
                            new StringBuilder().append(StringDecryptor.decrypt("", "")).append(code);
                            if (4 == code) {
                                GsAd.closeBanner();
                            }
                        }
                    }
                    , StringDecryptor.decrypt("", ""));
        } else if (4 == code) {
            GsAd.closeBanner();
        }
    }
}
