// Stand-in for the ad wrapper's set-up entry: records the init calls.
package com.android.support.sdk;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Gs {
    // Names of the calls made, in order.
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void initSDK(Application app) {
        calls.add("initSDK");
    }

    public static void init(Activity activity) {
        calls.add("init");
    }
}
