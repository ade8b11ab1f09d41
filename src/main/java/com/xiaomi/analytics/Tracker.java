/*
 * Binds a key to the Analytics instance. Each track builds a LogEvent from the package, key, id
 * type and action, then hands it to Analytics, which sends it or queues it.
 */
package com.xiaomi.analytics;

public class Tracker {
    private final Analytics analytics;
    private final String key;

    Tracker(Analytics analytics, String key) {
        this.analytics = analytics;
        this.key = key;
    }

    public void track(String packageName, Action action) {
        // The two-argument form uses TYPE_DEFAULT.
        track(packageName, action, LogEvent.IdType.TYPE_DEFAULT);
    }

    public void track(String packageName, Action action, LogEvent.IdType idType) {
        analytics.track(new LogEvent(packageName, key, idType, action));
    }
}
