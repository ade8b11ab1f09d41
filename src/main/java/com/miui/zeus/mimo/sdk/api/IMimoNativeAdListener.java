/*
 * Callbacks for a native ad's events; each receives the ad, except onOtherEvent, which gets only
 * an int code.
 */
package com.miui.zeus.mimo.sdk.api;

public interface IMimoNativeAdListener {
    void onAdLoadFailed(IMimoNativeAd ad);

    void onAdClicked(IMimoNativeAd ad);

    void onAdImpressed(IMimoNativeAd ad);

    void onAdClosed(IMimoNativeAd ad);

    void onOtherEvent(int event);

    void onStimulateSuccess(IMimoNativeAd ad);
}
