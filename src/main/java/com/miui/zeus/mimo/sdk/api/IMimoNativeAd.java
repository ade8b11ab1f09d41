/*
 * Ad values: a global refresh interval as a long, and a circulation maximum for each upId.
 */
package com.miui.zeus.mimo.sdk.api;

public interface IMimoNativeAd {
    long getGlobalRefreshInterval();

    int getCirculationMaxTime(String upId);
}
