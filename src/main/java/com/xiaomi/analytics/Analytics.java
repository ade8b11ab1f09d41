/*
 * Process-wide entry point that hands out one Tracker per key and sends their events to a
 * CoreProxy obtained from SdkCoreManager. Until a core is available, events queue in memory. When
 * a core arrives, either already loaded at construction or later through onSdkCorePrepared, the
 * queue is flushed in order and later events go straight through. Every method that touches the
 * queue or core is synchronized on the instance, so queuing and flushing cannot interleave.
 */
package com.xiaomi.analytics;

import android.content.Context;

import com.xiaomi.analytics.core.SdkCoreManager;
import com.xiaomi.analytics.remote.CoreProxy;
import com.xiaomi.analytics.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics implements SdkCoreManager.Listener {
    private static volatile Analytics instance;
    private static boolean updateEnable = true;
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    private final List<LogEvent> pendingEvents = new ArrayList<LogEvent>();
    private CoreProxy core;

    /**
     * Registers as the manager's listener first, then adopts a core that is already loaded at
     * once.
     */
    private Analytics(Context context) {
        SdkCoreManager manager = SdkCoreManager.getInstance(context);
        manager.setListener(this);
        CoreProxy loaded = manager.getSdkCore();
        if (loaded != null) {
            onSdkCorePrepared(loaded);
        }
    }

    /**
     * Synchronized lazy creation: the first context passed decides the manager, and later contexts
     * are ignored.
     */
    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    public static boolean isUpdateEnable() {
        return updateEnable;
    }

    /**
     * The same key always yields the same Tracker; HashMap accepts a null key, so null gets one
     * shared Tracker too.
     */
    public synchronized Tracker getTracker(String key) {
        Tracker tracker = trackers.get(key);
        if (tracker == null) {
            tracker = new Tracker(this, key);
            trackers.put(key, tracker);
        }
        return tracker;
    }

    /**
     * The local logging flag is always set, but the core is told only when it is present at this
     * moment.
     */
    public synchronized void setDebugOn(boolean on) {
        Logger.debugEnabled = on;
        if (core != null) {
            core.setDebugMode(on);
        }
    }

    /**
     * With no core yet, the event object itself is queued, and its JSON is fixed at construction,
     * so packing it later gives the same text.
     */
    synchronized void track(LogEvent event) {
        if (core == null) {
            pendingEvents.add(event);
        } else {
            core.trackEvent(event.pack());
        }
    }

    @Override
    public synchronized void onSdkCorePrepared(CoreProxy sdkCore) {
        core = sdkCore;
        // Flushes queued events in arrival order, then clears the queue. A later call replaces the
        // core and finds the queue already empty.
        for (LogEvent event : pendingEvents) {
            core.trackEvent(event.pack());
        }
        pendingEvents.clear();
    }
}
