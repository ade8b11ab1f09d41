// Stand-in for the plug-in joiner's marker of interfaces shared between the app and a plug-in.
package com.miui.zeus.pm.joiner;

public interface IJoinerInterface {
}
