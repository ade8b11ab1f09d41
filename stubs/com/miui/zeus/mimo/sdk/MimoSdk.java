// Stand-in for the ad SDK's entry: init keeps the context in AppContext and answers success.
package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.utils.AppContext;

public class MimoSdk {
    // Number of init calls.
    public static int initCount;

    public static void init(Context context, String appId, String initTag, String versionTag, IMimoSdkListener listener) {
        initCount++;
        AppContext.init(context);
        listener.onSdkInitSuccess();
    }
}
