/*
 * Exercises Analytics and SdkCoreManager, with their singletons and UpdateManager reset for each
 * test by the FreshSingletons rule. setUp parks a task behind a latch on the serial executor, so
 * the manager's core loading cannot run until release() opens the latch. While the gate is closed,
 * events sent through Analytics trackers are expected to be kept and then replayed in order to the
 * first core passed to onSdkCorePrepared. After release, the manager's own core, a
 * CoreServiceConnector, is expected to replace it.
 */
package com.xiaomi.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.analytics.core.SdkCoreManager;
import com.xiaomi.analytics.core.Version;
import com.xiaomi.analytics.remote.CoreProxy;
import com.xiaomi.analytics.remote.CoreServiceConnector;
import com.xiaomi.analytics.util.Logger;
import com.xiaomi.analytics.util.TaskExecutor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Rule
    public final FreshSingletons fresh = new FreshSingletons("Analytics", "core.SdkCoreManager", "core.UpdateManager");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test, so each test starts with a closed gate.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    @Before
    public void setUp() {
        Logger.debugEnabled = false;
        // the manager loads on the serial executor: hold it until the test lets it go
        TaskExecutor.serialExecutor.execute(() -> {
            try {
                // The wait is at most ten seconds, so a test that never calls release delays the
                // executor rather than blocking it forever.
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // await clears the interrupt flag when it throws, so the flag is set again here.
                Thread.currentThread().interrupt();
            }
        });
    }

    /**
     * Opens the gate, then queues an empty task and waits for it. This relies on the executor
     * running tasks one at a time in order, so the wait ends only after the earlier tasks, the
     * core load among them, have run.
     */
    private void release() throws Exception {
        gate.countDown();
        // get throws TimeoutException if the queue has not drained within ten seconds.
        TaskExecutor.serialExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void holdsEventsUntilACoreIsPrepared() throws Exception {
        Analytics analytics = Analytics.getInstance(app);
        // The same application gives the same Analytics, and getTracker returns one tracker per
        // key.
        assertSame(analytics, Analytics.getInstance(app));
        Tracker tracker = analytics.getTracker("k");
        assertSame(tracker, analytics.getTracker("k"));
        assertNotSame(tracker, analytics.getTracker("k2"));
        assertTrue(Analytics.isUpdateEnable());
        // An ad action with two monitors and three params of type String, int and long, sent with
        // TYPE_GUID; the expected JSON below keeps the params in insertion order and puts the
        // monitors in a JSON array.
        tracker.track("p", Actions.newAdAction("view").addAdMonitor(Arrays.asList("m1", "m2"))
                .addParam("a", "x").addParam("b", 2).addParam("c", 3L), LogEvent.IdType.TYPE_GUID);
        // With no id type given, the expected JSON shows TYPE_DEFAULT.
        tracker.track("q", Actions.newCustomAction().addParam("n", "v"));
        // Before a core exists, this sets Logger at once, and the expected call list below shows
        // it is not replayed to the core.
        analytics.setDebugOn(true);
        assertTrue(Logger.debugEnabled);

        List<String> calls = new ArrayList<>();
        // A dynamic proxy implementing CoreProxy records each call as the method name plus the
        // first argument; it returns null, so only void methods can be called on it.
        analytics.onSdkCorePrepared((CoreProxy) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CoreProxy.class}, (p, m, args) -> {
                    calls.add(m.getName() + " " + args[0]);
                    return null;
                }));
        // With a core in place, an event from a new tracker goes straight to it.
        analytics.getTracker("k2").track("r", Actions.newCustomAction());
        analytics.setDebugOn(false);
        // The two held events are replayed in the order they were tracked, then the live event,
        // then setDebugMode false. Single quotes are turned into double quotes so the JSON can be
        // written inline.
        assertEquals(Arrays.asList(
                "trackEvent {'package':'p','key':'k','idType':'TYPE_GUID','params':{'a':'x','b':2,'c':3},"
                        + "'event':'view','monitors':['m1','m2']}",
                "trackEvent {'package':'q','key':'k','idType':'TYPE_DEFAULT','params':{'n':'v'}}",
                "trackEvent {'package':'r','key':'k2','idType':'TYPE_DEFAULT','params':{}}",
                "setDebugMode false").toString().replace('\'', '"'), calls.toString());

        // the real manager then reports its own core, the unconnected local connector, and takes over
        release();
        assertTrue(SdkCoreManager.getInstance(app).getSdkCore() instanceof CoreServiceConnector);
        tracker.track("p", Actions.newCustomAction());
        // Still four calls: once the manager's own core takes over, events no longer reach the
        // proxy.
        assertEquals(4, calls.size());
    }

    @Test
    public void managerPreparesTheLocalCoreAndAppliesThePolicy() throws Exception {
        List<CoreProxy> told = new ArrayList<>();
        List<CoreProxy> applied = new ArrayList<>();
        SdkCoreManager manager = SdkCoreManager.getInstance(app);
        assertSame(manager, SdkCoreManager.getInstance(app));
        manager.setListener(told::add);
        manager.setPolicy(applied::add);
        // There is no core and no policy application until the load runs after release.
        assertNull(manager.getSdkCore());
        assertTrue(applied.isEmpty());
        release();

        // asset and downloaded cores stop at their hidden file names; the local one reads 1.0.0 = the limit
        CoreProxy core = manager.getSdkCore();
        assertTrue(core instanceof CoreServiceConnector);
        // The listener and the policy each receive the loaded core exactly once.
        assertEquals(Arrays.asList(core), told);
        assertEquals(Arrays.asList(core), applied);
        assertEquals(0, manager.getCoreVersion().compareVersion(new Version(1, 0, 0)));
        // A policy set after a core exists is applied to it at once, so applied now holds the core
        // twice.
        manager.setPolicy(applied::add);
        assertEquals(Arrays.asList(core, core), applied);
    }

    @Test
    public void skippedLoadPreparesNoCore() throws Exception {
        List<CoreProxy> told = new ArrayList<>();
        SdkCoreManager manager = SdkCoreManager.getInstance(app);
        // The skip flag is set before release, so the load that runs then must prepare no core and
        // tell the listener nothing, while the version still compares equal to 1.0.0.
        manager.setSkipLoad(true);
        manager.setListener(told::add);
        release();
        assertNull(manager.getSdkCore());
        assertTrue(told.isEmpty());
        assertEquals(0, manager.getCoreVersion().compareVersion(new Version(1, 0, 0)));
    }
}
