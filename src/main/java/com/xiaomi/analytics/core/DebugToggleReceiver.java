/*
 * Keeps one app-wide broadcast receiver that flips two process-global flags: Logger.debugEnabled
 * and the static enabled field here. getInstance creates the singleton once around a converted
 * context. register subscribes the receiver to four actions a single time, and each matching
 * broadcast sets or clears one flag. unregister removes the subscription so that register can add
 * it again.
 */
package com.xiaomi.analytics.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valmeren.core.StringDecoder;
import com.miui.zeus.utils.device.DeviceUtils;
import com.xiaomi.analytics.util.Logger;

public class DebugToggleReceiver {
    private static final String TAG = StringDecoder.decode("");
    private static final String ACTION_ENABLE_DEBUG = StringDecoder.decode("");
    private static final String ACTION_DISABLE_DEBUG = StringDecoder.decode("");
    private static final String ACTION_ENABLE_LOG = StringDecoder.decode("");
    private static final String ACTION_DISABLE_LOG = StringDecoder.decode("");

    /**
     * debug flag
     */
    public static boolean enabled = false;

    private static volatile DebugToggleReceiver instance = null;
    private Context context;
    private volatile boolean registered = false;
    /**
     * The first two actions set or clear Logger.debugEnabled, and the last two set or clear the
     * static enabled flag. Null intents and unknown actions are ignored. Each flag keeps its last
     * value until another matching broadcast arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Logger.withPrefix(StringDecoder.decode(""));
            new StringBuilder().append(StringDecoder.decode("")).append(action);
            if (StringDecoder.decode("")
                    .equals(action)) { //enable debug
                Logger.debugEnabled = true;
            } else if (StringDecoder.decode("")
                    .equals(action)) {
                Logger.debugEnabled = false;
            } else if (StringDecoder.decode("")
                    .equals(action)) {
                DebugToggleReceiver.enabled = true;
            } else if (StringDecoder.decode("")
                    .equals(action)) {
                DebugToggleReceiver.enabled = false;
            }
        }
    };

    private DebugToggleReceiver(Context context) {
        this.context = DeviceUtils.toApplicationContext(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Any context passed on
     * later calls is ignored.
     */
    public static synchronized DebugToggleReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new DebugToggleReceiver(context);
        }
        return instance;
    }

    /**
     * register receiver
     */
    public void register() {
        // The registered flag turns repeated calls into no-ops, so the same receiver is never
        // registered twice.
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ENABLE_DEBUG);
        filter.addAction(ACTION_DISABLE_DEBUG);
        filter.addAction(ACTION_ENABLE_LOG);
        filter.addAction(ACTION_DISABLE_LOG);
        context.registerReceiver(receiver, filter);
    }

    /**
     * unregister receiver
     */
    public void unregister() {
        // Nothing checks registered first, and Android throws IllegalArgumentException for a
        // receiver that is not registered, so each call must follow a register.
        context.unregisterReceiver(receiver);
        registered = false;
    }

}
