/*
 * Connects Analytics to a dynamic proxy of CoreProxy that parses each trackEvent payload into a
 * JSONObject and adds it to the given collection, and returns null for every other call. connect
 * first waits for the analytics serial executor to drain, then installs the proxy, then clears the
 * collection, so events from earlier setup do not leak into a test.
 */
package com.miui.zeus.utils;

import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.remote.CoreProxy;
import com.xiaomi.analytics.util.TaskExecutor;

import org.json.JSONObject;

import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/** Hands Analytics a core of the test's own that records each delivered event. */
public final class RecordingCore {

    public static void connect(final Collection<JSONObject> events) throws Exception {
        Analytics analytics = Analytics.getInstance(AppContext.getContext());
        // An empty task is submitted and awaited so pending work on the serial executor finishes
        // before the core is swapped; if the executor is stuck, this fails after 10 seconds with
        // TimeoutException.
        TaskExecutor.serialExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        analytics.onSdkCorePrepared((CoreProxy) Proxy.newProxyInstance(RecordingCore.class.getClassLoader(),
                new Class<?>[] {CoreProxy.class}, (p, m, a) -> {
                    if (m.getName().equals("trackEvent")) {
                        // The first argument of trackEvent is the event's JSON text.
                        events.add(new JSONObject((String) a[0]));
                    }
                    return null;
                }));
        events.clear();
    }
}
