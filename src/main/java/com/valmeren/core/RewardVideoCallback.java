package com.valmeren.core;

import android.app.Activity;
import android.widget.Toast;

import com.android.gs.mi.GsAd;
import com.android.gs.mi.GsAdCallback;

final class RewardVideoCallback implements GsAdCallback {
    final AdManager adManager;
    final Activity activity;
    final GsAdCallback callback;

    RewardVideoCallback(AdManager adManager, Activity activity, GsAdCallback callback){
        this.adManager = adManager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void result(int code) {
        if (3 == code || 7 == code || 9 == code) {

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, StringDecryptor.decrypt("", ""), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (GsAd.isValueUser() && (5 == code)) {
            GsAd.closeRewardVideoAd();
        }
        if (null != callback) {
            callback.result(code);
        }
    }
}
