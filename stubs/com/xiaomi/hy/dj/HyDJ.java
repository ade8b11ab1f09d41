// Stand-in for the game payment SDK's entry: init answers completed at once, the rest records.
package com.xiaomi.hy.dj;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HyDJ {
    private static final HyDJ INSTANCE = new HyDJ();
    // Names of the calls made, in order.
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static HyDJ getInstance() {
        return INSTANCE;
    }

    public static void init(Application app, String appId, String appKey, InitCallback callback) {
        calls.add("init");
        callback.onInitCompleted();
    }

    public void onMainActivityCreate(Activity activity) {
        calls.add("onMainActivityCreate");
    }

    public void onTerminate(Application app) {
        calls.add("onTerminate");
    }
}
