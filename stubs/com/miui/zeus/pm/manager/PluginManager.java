// Stand-in for the plug-in manager: every plug-in it loads is the app's own class loader.
package com.miui.zeus.pm.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginManager {
    public final List<Object> requested = new CopyOnWriteArrayList<>();

    public IPlugin loadPluginBlocked(Object updateInfo) {
        requested.add(updateInfo);
        return () -> PluginManager.class.getClassLoader();
    }
}
