package com.xiaomi.ad.tracking;

import android.content.Context;
import android.util.Log;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.pm.manager.IPlugin;
import com.miui.zeus.pm.manager.PluginFactory;
import com.xiaomi.ad.common.ITracker;
import com.xiaomi.ad.common.MimoSdkConfig;

public class PluginTracker implements ITracker {
    private static final String TAG = XorDecryptor.decrypt("", "");
    private static final String TRACKER_CLASS_NAME = XorDecryptor.decrypt("", "");
    private static final PluginTracker INSTANCE = new PluginTracker();

    private PluginTracker() {}

    public static PluginTracker getInstance() {
        return INSTANCE;
    }

    // In SDK mode the tracker class comes from the plugin's class loader; null if the plugin is not available.
    private Class<?> loadTrackerClass(Context context) throws Exception {
        if (MimoSdkConfig.IS_SDK) {
            IPlugin plugin = PluginFactory.getPluginManager().loadPluginBlocked(MimoSdkConfig.getPlugUpdateInfo());
            return plugin != null ? plugin.getClassLoader().loadClass(TRACKER_CLASS_NAME) : null;
        }
        return Class.forName(TRACKER_CLASS_NAME);
    }

    @Override
    public void trackException(Context context, String eventName, String eventCategory, Throwable throwable) {
        try {
            Class<?> clazz = loadTrackerClass(context);
            Object instance = clazz.getMethod(XorDecryptor.decrypt("", "")).invoke(null);
            clazz.getMethod(XorDecryptor.decrypt("", ""), Context.class, String.class, String.class, Throwable.class)
                    .invoke(instance, context, eventName, eventCategory, throwable);
        } catch (Throwable e) {
            Logger.verbose(TAG, String.format(XorDecryptor.decrypt("", ""),
                    eventName, eventCategory, Log.getStackTraceString(throwable)), e);
        }
    }

    @Override
    public void trackMessage(Context context, String eventServer, String status) {
        try {
            Class<?> clazz = loadTrackerClass(context);
            Object instance = clazz.getMethod(XorDecryptor.decrypt("", "")).invoke(null);
            clazz.getMethod(XorDecryptor.decrypt("", ""), Context.class, String.class, String.class)
                    .invoke(instance, context, eventServer, status);
        } catch (Throwable e) {
            Logger.verbose(TAG, String.format(XorDecryptor.decrypt("", ""), eventServer, status), e);
        }
    }
}
