/*
 * An Action that also carries an event name and monitor URLs, both of which LogEvent writes into
 * the event JSON.
 */
package com.xiaomi.analytics;

import java.util.ArrayList;
import java.util.List;

public class AdAction extends Action {
    final String event;
    final List<String> monitors = new ArrayList<String>();

    AdAction(String event) {
        this.event = event;
    }

    public AdAction addAdMonitor(List<String> urls) {
        // addAll throws on a null list, and repeated calls append, keeping duplicates.
        monitors.addAll(urls);
        return this;
    }
}
