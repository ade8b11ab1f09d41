package com.miui.zeus.utils.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.DeviceUtils;
import com.miui.zeus.utils.ExecutorHolder;
import com.miui.zeus.utils.network2.NetworkUtils;
import com.miui.zeus.utils.task.BaseTask;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class AdTracker {
    private static final String TAG = XorDecryptor.decrypt("", "");
    private static Analytics analytics = Analytics.getInstance(AppContext.getContext());

    static {
        analytics.setDebugOn(AppContext.isDebugEnabled());
    }

    private AdTracker() {
    }

    // Certain aids are always tracked under a fixed package name.
    private static String resolvePackage(String aid, String pkg) {
        if (!TextUtils.isEmpty(aid) && aid.startsWith(XorDecryptor.decrypt("", ""))) {
            return XorDecryptor.decrypt("", "");
        }

        return pkg;
    }

    public static void reportAd(AdEvent event, String adId, String aid, String pkg,
                                Set<String> monitorUrls) {
        if (event == null || TextUtils.isEmpty(adId) || analytics == null
                || TextUtils.isEmpty(aid)) {
            return;
        }
        String eventName = event.name();
        Context context = AppContext.getContext();
        Action adAction = Actions.newAdAction(eventName)
                .addParam(Constants.PARAM_AD_ID, adId)
                .addParam(Constants.PARAM_NETWORK_TYPE, NetworkUtils.getNetworkTypeName(context))
                .addParam(Constants.PARAM_EVENT, eventName);

        if (CollectionUtils.isNotEmpty(monitorUrls)) {
            if (adAction instanceof AdAction) {
                ((AdAction) adAction).addAdMonitor(new ArrayList<String>(monitorUrls));
                StringBuffer monitors = new StringBuffer();
                for (String item : monitorUrls) {
                    monitors.append(item).append(XorDecryptor.decrypt("", ""));
                }
                Logger.warn(TAG,
                        XorDecryptor.decrypt("", "") + monitors);
            }
        }

        Logger.info(TAG, XorDecryptor.decrypt("", "") + eventName + " " + adId);
        trackActionInPackage(adAction, aid, pkg);
    }

    public static void reportAdDefaultPackage(AdEvent event, String adId, String aid,
                                              Set<String> monitorUrls) {
        reportAd(event, adId, aid, AppContext.getContext().getPackageName(), monitorUrls);
    }

    public static void reportAds(AdEvent event, String[] adIds, String aid, String pkg,
                                 Set<String> monitorUrls) {
        if (CollectionUtils.isEmpty(adIds) || TextUtils.isEmpty(aid)) {
            return;
        }

        for (String adId : adIds) {
            reportAd(event, adId, aid, pkg, monitorUrls);
        }
    }

    public static void reportAdsDefaultPackage(AdEvent event, String[] adIds, String aid,
                                               Set<String> monitorUrls) {
        reportAds(event, adIds, aid, AppContext.getContext().getPackageName(), monitorUrls);
    }

    public static void trackAction(Action action, String aid) {
        trackActionInPackage(action, aid, AppContext.getContext().getPackageName());
    }

    private static void trackActionInPackage(Action action, String aid, String pkg) {
        if (action == null || TextUtils.isEmpty(aid)) {
            return;
        }
        String resolvedAppPkg = resolvePackage(aid, pkg);
        Logger.warn(TAG,
                XorDecryptor.decrypt("", "") + resolvedAppPkg + XorDecryptor.decrypt("", "") + aid + XorDecryptor.decrypt("", "") + action);
        analytics.getTracker(aid).track(resolvedAppPkg, action);
    }

    public static void trackAsync(final String aid, final Action action) {
        if (!isTrackingEnabled()) {
            Logger.verbose(TAG, XorDecryptor.decrypt("", ""));
            return;
        }

        if (action == null || TextUtils.isEmpty(aid)) {
            Logger.verbose(TAG,
                    XorDecryptor.decrypt("", ""));
            return;
        }

        ExecutorHolder.EXECUTOR.execute(new BaseTask(TAG, XorDecryptor.decrypt("", "")) {
            @Override
            public final void execute() throws Exception {
                analytics.getTracker(aid).track(XorDecryptor.decrypt("", ""), action, idType());
            }
        });
    }

    public static void trackAdParams(String aid, String pkg, Map<String, String> params)
            throws Exception {

        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(aid) || CollectionUtils.isEmpty(params)) {
            return;
        }
        Action adAction = Actions.newAdAction(params.get(Constants.PARAM_EVENT));

        for (Map.Entry<String, String> entry : params.entrySet()) {
            adAction.addParam(entry.getKey(), entry.getValue());
            Logger.buildMessage(TAG);
            String.format(XorDecryptor.decrypt("", ""), entry.getKey(), entry.getValue());
        }

        Logger.buildMessage(TAG);
        new StringBuilder().append(XorDecryptor.decrypt("", "")).append(pkg);
        trackActionInPackage(adAction, aid, pkg);
    }

    private static LogEvent.IdType idType() {
        if (!DeviceUtils.isInternationalBuild()) {
            return LogEvent.IdType.TYPE_DEFAULT;
        }
        return LogEvent.IdType.TYPE_GUID;
    }

    private static boolean isTrackingEnabled() {
        return !DeviceUtils.isInternationalBuild() || DeviceUtils.isTrackingAllowed(AppContext.getContext());
    }
}
