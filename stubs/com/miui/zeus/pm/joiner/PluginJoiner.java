// Stand-in for the ad plug-in's side of the joiner: the JoinerApi that the plug-in registers for ServiceLoader.
package com.miui.zeus.pm.joiner;

import com.xiaomi.ad.joiner.JoinerApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginJoiner implements JoinerApi {
    public static final String VERSION = "1.0";
    // Names of the calls made, in order.
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Override
    public void start() {
        calls.add("start");
    }

    @Override
    public String getVersion() {
        calls.add("getVersion");
        return VERSION;
    }
}
