/*
 * Tests AnalyticsTracker, which records page states (start, pause, finish) and extra params and
 * reports them once through analytics. Reports run on ExecutorHolder.analyticsExecutor.
 * awaitReports queues an empty task and waits for it, so that reports submitted earlier have
 * reached the RecordingCore list before the assertions.
 */
package com.miui.zeus.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.ExecutorHolder;
import com.miui.zeus.utils.RecordingCore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    private static final String URL = "http://127.0.0.1/page";
    /**
     * Synchronized because events are added from another thread while the test thread reads them.
     */
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());

    @Before
    public void setUp() throws Exception {
        RecordingCore.connect(events);
    }

    private void awaitReports() throws Exception {
        // The empty task queues behind the pending reports; a timeout fails the test after five
        // seconds.
        ExecutorHolder.analyticsExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    private AnalyticsTracker tracker(boolean enabled) {
        return new AnalyticsTracker(AppContext.getContext(), "game", "page", enabled);
    }

    @Test
    public void reportsPageOnceWithItsParams() throws Exception {
        AnalyticsTracker t = tracker(true);
        t.start();
        t.finish(URL);
        t.addParams(Collections.singletonMap("k", "v"));
        // The second report adds nothing: one event in total is expected.
        t.report();
        t.report();
        awaitReports();
        assertEquals(1, events.size());
        JSONObject e = events.get(0);
        assertEquals("TYPE_DEFAULT", e.getString("idType"));
        assertEquals("v", e.getJSONObject("params").getString("k"));
        // The finish URL is stored in params under the empty-string key.
        assertEquals(URL, e.getJSONObject("params").getString(""));
    }

    @Test
    public void firstStateWinsAndDisabledNeverReports() throws Exception {
        // A tracker created disabled produces no event.
        tracker(false).report();
        AnalyticsTracker t = tracker(true);
        // pause comes first, so the later finish does not replace the recorded state and its URL
        // is absent from the report.
        t.pause();
        t.finish(URL);
        t.report();
        awaitReports();
        assertEquals(1, events.size());
        assertNotEquals(URL, events.get(0).getJSONObject("params").opt(""));
    }
}
