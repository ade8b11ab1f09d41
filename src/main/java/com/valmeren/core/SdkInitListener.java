package com.valmeren.core;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

final class SdkInitListener implements IMimoSdkListener {
    final AdManager adManager;

    SdkInitListener(AdManager adManager){
        this.adManager = adManager;
    }

    @Override
    public void onSdkInitSuccess() {

    }

    @Override
    public void onSdkInitFailed() {

    }
}
