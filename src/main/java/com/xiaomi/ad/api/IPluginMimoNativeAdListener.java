/*
 * Callbacks for a native ad's load outcome and its later display and user events. Load success is
 * overloaded to optionally carry a count and an id string, and every callback may throw.
 */
package com.xiaomi.ad.api;

public interface IPluginMimoNativeAdListener {
    void onAdLoadSucceeded() throws Exception;

    void onAdLoadSucceeded(int count) throws Exception;

    void onAdLoadSucceeded(int count, String mid) throws Exception;

    void onAdLoadFailed() throws Exception;

    void onAdClicked() throws Exception;

    void onAdImpressed() throws Exception;

    void onAdClosed() throws Exception;

    void onOtherEvent(int event) throws Exception;

    void onnStimulateSuccess() throws Exception;
}
