// Stand-in for the plug-in manager's loaded plug-in: its class loader.
package com.miui.zeus.pm.manager;

public interface IPlugin {
    ClassLoader getClassLoader();
}
