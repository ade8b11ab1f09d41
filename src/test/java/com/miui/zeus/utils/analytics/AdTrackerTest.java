/*
 * Checks what AdTracker hands to analytics. Each reported ad id becomes one event keyed by the
 * aid, carrying the event name, the monitor URLs, the default id type and a package field. Calls
 * missing the action or an id produce nothing. Events arrive asynchronously through RecordingCore
 * into a blocking queue, so next() waits up to five seconds for each one and fails if none comes.
 */
package com.miui.zeus.utils.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miui.zeus.utils.RecordingCore;
import com.xiaomi.analytics.Actions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdTrackerTest {
    private final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Connecting before each test also empties the queue, so every test starts from zero
        // events.
        RecordingCore.connect(events);
    }

    private JSONObject next() throws InterruptedException {
        JSONObject event = events.poll(5, TimeUnit.SECONDS);
        assertTrue("no event", event != null);
        return event;
    }

    @Test
    public void reportsAdWithMonitorsUnderItsId() throws Exception {
        // LinkedHashSet keeps the two monitor URLs in insertion order, so m2 is at index 1.
        AdTracker.reportAd(AdEvent.CLICK, "ad1", "aid1", "com.example",
                new LinkedHashSet<>(Arrays.asList("http://127.0.0.1/m1", "http://127.0.0.1/m2")));
        JSONObject e = next();
        assertEquals("aid1", e.getString("key"));
        assertEquals("CLICK", e.getString("event"));
        assertEquals("http://127.0.0.1/m2", e.getJSONArray("monitors").getString(1));
        assertEquals("TYPE_DEFAULT", e.getString("idType"));
        // The package comes out empty even though one was passed in.
        assertEquals("", e.getString("package"));
    }

    @Test
    public void reportsEachIdAndSkipsMissingActionOrIds() throws Exception {
        // Each call here lacks something: a null action, an empty ad id, an empty aid, a null
        // custom action, or an empty parameter map; none of them yields an event.
        AdTracker.reportAd(null, "ad", "aid", "pkg", null);
        AdTracker.reportAd(AdEvent.CLOSE, "", "aid", "pkg", null);
        AdTracker.reportAd(AdEvent.CLOSE, "ad", "", "pkg", null);
        AdTracker.trackAction(null, "aid");
        AdTracker.trackAdParams("aid", "pkg", Collections.<String, String>emptyMap());
        assertTrue(events.isEmpty());
        // Two ad ids give two events; a null monitor set is sent as an empty monitors array.
        AdTracker.reportAdsDefaultPackage(AdEvent.IMPRESSION, new String[] {"a", "b"}, "aid2", null);
        assertEquals("IMPRESSION", next().getString("event"));
        assertEquals(0, next().getJSONArray("monitors").length());
        // Exactly two events for the batch and no more.
        assertTrue(events.isEmpty());
    }

    @Test
    public void tracksActionsAdParamsAndAsync() throws Exception {
        AdTracker.trackAction(Actions.newCustomAction().addParam("n", 3), "aid3");
        JSONObject e = next();
        assertEquals("aid3", e.getString("key"));
        assertEquals(3, e.getJSONObject("params").getInt("n"));
        AdTracker.trackAdParams("aid4", "pkg", Collections.singletonMap("x", "y"));
        e = next();
        assertEquals("y", e.getJSONObject("params").getString("x"));
        // Parameter-only tracking carries no event field.
        assertFalse(e.has("event"));
        // A null aid or a null action is ignored without an event.
        AdTracker.trackAsync(null, Actions.newCustomAction());
        AdTracker.trackAsync("aid5", null);
        AdTracker.trackAsync("aid5", Actions.newCustomAction().addParam("t", 9L));
        e = next();
        assertEquals("aid5", e.getString("key"));
        assertEquals(9, e.getJSONObject("params").getLong("t"));
        assertEquals("TYPE_DEFAULT", e.getString("idType"));
        // A short wait confirms the two ignored calls produced nothing late.
        assertNull(events.poll(100, TimeUnit.MILLISECONDS));
    }
}
