/*
 * Immutable bundle of a context, user id and channel, set at construction and read back through
 * getters. It keeps the Context exactly as given, so passing an activity keeps that activity
 * referenced.
 */
package com.xiaomi.game.plugin.stat;

import android.content.Context;

public class MiGamePluginStatConfig {
    private final Context context;
    private final String userId;
    private final String channel;

    public MiGamePluginStatConfig(Context context, String userId, String channel) {
        this.context = context;
        this.userId = userId;
        this.channel = channel;
    }

    public Context getContext() {
        return context;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannel() {
        return channel;
    }
}
