package com.valmeren.core;

import com.xiaomi.hy.dj.InitCallback;

final class InitCallbackAdapter implements InitCallback {
    final AdManager adManager;

    InitCallbackAdapter(AdManager adManager){
        this.adManager = adManager;
    }

    @Override
    public void onInitCompleted() {
    }

    @Override
    public void onInitFail(String message) {
    }
}
