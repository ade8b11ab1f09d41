package com.valmeren.core;

import android.app.Activity;
import android.widget.Toast;

final class BackPressExitTask implements Runnable {
    final AdManager adManager;
    final Activity activity;

    BackPressExitTask(AdManager adManager, Activity activity){
        this.adManager = adManager;
        this.activity = activity;
    }

    @Override
    public void run() {
        long curTime = System.currentTimeMillis();

        boolean isBackPressedTwice = false;

        if ((curTime - adManager.lastBackPressTime) > 2000) {
            adManager.lastBackPressTime = System.currentTimeMillis();
            isBackPressedTwice = false;
        } else {
            isBackPressedTwice = true;
        }

        if (isBackPressedTwice) {
            activity.finish();
        } else {
            Toast.makeText(activity, StringDecryptor.decrypt("", ""), Toast.LENGTH_SHORT).show();
        }
    }
}
