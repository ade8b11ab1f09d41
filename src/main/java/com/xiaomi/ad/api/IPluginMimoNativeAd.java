/*
 * Contract for a plugin native ad: initialised with ids and a listener, loaded from a request
 * string, rendered as views by index, and destroyed. Every call may throw.
 */
package com.xiaomi.ad.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IPluginMimoNativeAd {
    void init(String upId, String adKey, IPluginMimoNativeAdListener listener) throws Exception;

    void load(String request) throws Exception;

    View getView(Context context, int index, ViewGroup parent) throws Exception;

    void destroy() throws Exception;
}
