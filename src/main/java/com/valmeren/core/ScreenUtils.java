package com.valmeren.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    public static int getScreenHeight(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return (dm.heightPixels);
    }

    public static int getScreenWidth(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return (dm.widthPixels);
    }
}
