package com.miui.zeus.utils.cache;

import android.content.Context;
import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.DeviceUtils;
import com.miui.zeus.utils.ExecutorHolder;
import com.miui.zeus.utils.task.BaseTask;
import com.miui.zeus.utils.network2.NetworkUtils;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;
import com.xiaomi.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker implements PageTracker {

    private static final String logTag = XorDecryptor.decrypt("",
            "");

    private String category;
    private String label;
    private String name;
    private String state;
    private long startTime;
    private long duration;
    private Context context;
    private boolean enabled = true;
    private boolean stateSet;
    private Map<String, String> extraParams = new HashMap<>();
    private boolean reported;

    public AnalyticsTracker(Context context, String category, String label, boolean enabled) {
        this.context = context;
        this.category = category;
        this.label = label;
        this.enabled = enabled;
    }

    private boolean isPageUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains(XorDecryptor.decrypt("",
                ""));
    }

    private Action buildAction() {
        Action action = Actions.newCustomAction();
        action.addParam(XorDecryptor.decrypt("", ""),
                        XorDecryptor.decrypt("", ""))
                .addParam(XorDecryptor.decrypt("", ""), state)
                .addParam(XorDecryptor.decrypt("", ""), NetworkUtils.getRawNetworkType(context))
                .addParam(XorDecryptor.decrypt("", ""),
                        AppContext.getContext().getPackageName())
                .addParam(XorDecryptor.decrypt("", ""), category)
                .addParam(XorDecryptor.decrypt("", ""),
                        com.miui.zeus.utils.device.DeviceUtils.getDataAvailableSize())
                .addParam(XorDecryptor.decrypt("", ""), duration)
                .addParam(XorDecryptor.decrypt("", ""), label)
                .addParam(XorDecryptor.decrypt("", ""),
                        AppContext.getAppVersion());

        if (!TextUtils.isEmpty(name)) {
            action.addParam(XorDecryptor.decrypt("", ""), name);
        }

        if (!CollectionUtils.isEmpty(extraParams)) {
            for (String key : extraParams.keySet()) {
                action.addParam(key, extraParams.get(key));
            }
        }
        return action;
    }

    private long elapsed() {
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public void start() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void finish(String url) {
        if (stateSet) {
            Logger.debug(logTag, String.format(XorDecryptor.decrypt(
                    "",
                    ""),
                    category, label, url));
            return;
        }
        Logger.info(logTag, String.format(XorDecryptor.decrypt(
                "",
                ""),
                category, label, url));
        this.state = isPageUrl(url) ? XorDecryptor.decrypt("", "")
                : XorDecryptor.decrypt("", "");
        this.name = url;
        stateSet = true;
    }

    @Override
    public void addParams(Map<String, String> params) {
        this.extraParams.putAll(params);
    }

    @Override
    public void pause() {
        if (stateSet) {
            Logger.debug(logTag, String.format(XorDecryptor.decrypt(
                    "",
                    ""),
                    category, label));
            return;
        }
        Logger.info(logTag, String.format(XorDecryptor.decrypt(
                "", ""),
                category, label));
        stateSet = true;
        this.state = XorDecryptor.decrypt("", "");
    }

    @Override
    public void resume() {
        if (stateSet) {
            Logger.debug(logTag, String.format(XorDecryptor.decrypt(
                    "",
                    ""),
                    category, label));
            return;
        }
        Logger.info(logTag, String.format(XorDecryptor.decrypt(
                "",
                ""),
                category, label));
        stateSet = true;
        this.state = XorDecryptor.decrypt("", "");
    }

    @Override
    public void report() {
        if (!enabled || reported) {
            Logger.debug(logTag, String.format(XorDecryptor.decrypt(
                    "",
                    ""),
                    this.state, this.name));
            return;
        }

        reported = true;

        ExecutorHolder.analyticsExecutor.execute(new BaseTask(
                XorDecryptor.decrypt("",
                        ""),
                XorDecryptor.decrypt("", "")) {
            @Override
            public void execute() throws Exception {
                duration = elapsed();

                Action action = buildAction();

                Logger.info(logTag, String.format(XorDecryptor.decrypt(
                        "",
                        ""), state,
                        name));

                Tracker tracker = Analytics.getInstance(AppContext.getContext()).getTracker(
                        XorDecryptor.decrypt("",
                                ""));
                if (!DeviceUtils.isInternationalBuild()) {
                    tracker.track(
                            XorDecryptor.decrypt("",
                                    ""), action);
                } else if (DeviceUtils.hasGuid(AppContext.getContext())) {
                    tracker.track(
                            XorDecryptor.decrypt("",
                                    ""), action,
                            LogEvent.IdType.TYPE_GUID);
                } else {
                    Logger.verbose(logTag, XorDecryptor.decrypt(
                            "",
                            ""));
                }
            }
        });
    }

}
