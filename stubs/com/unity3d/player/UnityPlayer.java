// Stand-in for the game engine's player: only the message bridge to the game's scripts, recorded and logged.
package com.unity3d.player;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    private static final String TAG = "UnityPlayer";
    // Each message sent: {gameObject, method, message}.
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    /**
     * This only records and logs, while Unity's call runs the named object's script method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
