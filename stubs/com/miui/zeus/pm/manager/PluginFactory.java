// Stand-in for the plug-in manager's entry point.
package com.miui.zeus.pm.manager;

public final class PluginFactory {
    private static final PluginManager MANAGER = new PluginManager();

    public static PluginManager getPluginManager() {
        return MANAGER;
    }
}
