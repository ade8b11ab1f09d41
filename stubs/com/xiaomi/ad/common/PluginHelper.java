// Stand-in for the ad plug-in loader: the native ad it hands out loads at once with a placeholder view.
package com.xiaomi.ad.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.utils.AppContext;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginHelper {
    private static final PluginHelper INSTANCE = new PluginHelper();
    public final List<PlaceholderNativeAd> created = new CopyOnWriteArrayList<>();

    public static PluginHelper getInstance() {
        return INSTANCE;
    }

    public IPluginMimoNativeAd createPluginMimoNativeAdProxyBlocked() {
        PlaceholderNativeAd ad = new PlaceholderNativeAd();
        created.add(ad);
        return ad;
    }

    public static class PlaceholderNativeAd implements IPluginMimoNativeAd {
        public volatile String upId;
        public volatile String adKey;
        public volatile String request;
        public volatile boolean destroyed;
        private IPluginMimoNativeAdListener listener;

        @Override
        public void init(String upId, String adKey, IPluginMimoNativeAdListener listener) {
            this.upId = upId;
            this.adKey = adKey;
            this.listener = listener;
        }

        @Override
        public void load(String request) throws Exception {
            this.request = request;
            listener.onAdLoadSucceeded(1, upId);
        }

        @Override
        public View getView(Context context, int index, ViewGroup parent) {
            if (destroyed) {
                return null;
            }
            TextView view = new TextView(context != null ? context : AppContext.getContext());
            view.setText("Ad");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.BLACK);
            view.setBackgroundColor(Color.LTGRAY);
            return view;
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }
}
