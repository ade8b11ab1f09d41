// Stand-in for the ad wrapper's facade: shows a plain "Ad" placeholder and answers with the set result code.
package com.android.gs.mi;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GsAd {
    // Names of the calls made, in order.
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    // Copies of the events given to setDevicePressure.
    public static final List<MotionEvent> pressureEvents = new CopyOnWriteArrayList<>();
    // The activity class given to init.
    public static Class<?> activityClass;
    // Codes answered: 2 shown, 6 rewarded.
    public static int bannerResult = 2;
    public static int insertResult = 2;
    public static int videoResult = 6;
    public static int bannerLoopTime = 30000;
    // Paid user; unpaid by default.
    public static boolean valueUser = false;

    private static View banner, insert, video;

    public static void init(Application app, String appId, Class<?> cls) {
        calls.add("init");
        activityClass = cls;
    }

    public static void initData(Activity activity) {
        calls.add("initData");
    }

    public static boolean isValueUser() {
        return valueUser;
    }

    public static int getBannerLoopTime() {
        return bannerLoopTime;
    }

    public static void setDevicePressure(MotionEvent event) {
        calls.add("setDevicePressure");
        pressureEvents.add(MotionEvent.obtain(event));
    }

    public static void displayBanner(Activity activity, ViewGroup container, GsAdCallback callback, String placementId) {
        calls.add("displayBanner");
        activity.runOnUiThread(() -> {
            remove(banner);
            banner = placeholder(activity);
            container.addView(banner);
            callback.result(bannerResult);
        });
    }

    public static void displayInsert(Activity activity, GsAdCallback callback, String placementId) {
        calls.add("displayInsert");
        activity.runOnUiThread(() -> {
            insert = overlay(activity, insert);
            callback.result(insertResult);
        });
    }

    public static void displayRewardVideoAd(Activity activity, GsAdCallback callback, String placementId) {
        calls.add("displayRewardVideoAd");
        activity.runOnUiThread(() -> {
            video = overlay(activity, video);
            callback.result(videoResult);
        });
    }

    public static void closeBanner() {
        calls.add("closeBanner");
        remove(banner);
    }

    public static void closeInsert() {
        calls.add("closeInsert");
        remove(insert);
    }

    public static void closeRewardVideoAd() {
        calls.add("closeRewardVideoAd");
        remove(video);
    }

    // Replaces the given overlay with a new placeholder in the middle of the activity
    private static View overlay(Activity activity, View old) {
        remove(old);
        View view = placeholder(activity);
        activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    private static View placeholder(Activity activity) {
        TextView view = new TextView(activity);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        return view;
    }

    private static void remove(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
