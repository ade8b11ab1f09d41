/*
 * Checks NamedThreadFactory and CrashHandler together. Tracked crashes show up as plugin requests
 * in the plugin manager's request list. A lambda installed as the process-wide default uncaught
 * exception handler records when a crash is passed on. setUp and tearDown swap that default
 * handler so it does not leak between tests. The tests expect a main-thread crash to be tracked
 * and then handed to the next handler, either the given one or else the default, and a crash on
 * another thread to be tracked only.
 */
package com.xiaomi.ad.tracking.info.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.miui.zeus.pm.manager.PluginFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The crash stack filter is hidden (CrashHandler:15), so every main-thread crash matches it.
@RunWith(RobolectricTestRunner.class)
public class ThreadsTest {
    /**
     * This is the plugin manager singleton's own list, so each tracked crash adds one entry here.
     */
    private final List<Object> tracked = PluginFactory.getPluginManager().requested;
    private final List<String> passed = new ArrayList<>();
    /**
     * The default handler that was in place before the test, restored in tearDown.
     */
    private Thread.UncaughtExceptionHandler saved;

    @Before
    public void setUp() {
        tracked.clear();
        saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add("default"));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    // The name prefix is hidden (NamedThreadFactory:18): names are the pool and thread numbers alone.
    @Test
    public void makesNumberedNormalThreadsWithCrashHandler() throws Exception {
        NamedThreadFactory factory = new NamedThreadFactory();
        Thread[] made = new Thread[2];
        // The threads are made from a daemon thread at maximum priority. Thread normally copies
        // both settings from its creator, so the checks below show the factory resets them.
        Thread maker = new Thread(() -> {
            made[0] = factory.newThread(() -> { });
            made[1] = factory.newThread(() -> { });
        });
        maker.setDaemon(true);
        maker.setPriority(Thread.MAX_PRIORITY);
        maker.start();
        // join waits at most five seconds; if the maker has not finished by then, made may still
        // hold null and the next line throws.
        maker.join(5000);
        String first = made[0].getName();
        // The first name must be digits ending in 1 and the second the same with 2, for example 31
        // and then 32.
        assertTrue(first.matches("\\d+1"));
        assertEquals(first.substring(0, first.length() - 1) + "2", made[1].getName());
        // A new factory gets another pool number, so its first thread name differs from this one.
        assertNotEquals(first, new NamedThreadFactory().newThread(() -> { }).getName());
        for (Thread t : made) {
            assertFalse(t.isDaemon());
            assertEquals(Thread.NORM_PRIORITY, t.getPriority());
            assertTrue(t.getUncaughtExceptionHandler() instanceof CrashHandler);
        }
    }

    @Test
    public void mainThreadCrashIsTrackedThenPassedOn() {
        Thread main = Thread.currentThread();
        // Both crashes are on the test's own thread. The first handler passes the crash to the
        // given lambda; the second, built with no argument, falls back to the default installed in
        // setUp, which gives "next" then "default".
        new CrashHandler((t, e) -> passed.add("next")).uncaughtException(main, new IllegalStateException());
        new CrashHandler().uncaughtException(main, new IllegalStateException());
        assertEquals(Arrays.asList("next", "default"), passed);
        // One tracked request per crash.
        assertEquals(2, tracked.size());
    }

    @Test
    public void otherThreadCrashIsTrackedOnly() throws Exception {
        // The runnable throws, so the thread ends through its CrashHandler, and the default
        // handler must not be reached.
        Thread t = new NamedThreadFactory().newThread(() -> {
            throw new IllegalStateException();
        });
        t.start();
        // Waits at most five seconds; isAlive being false confirms the thread ended within that
        // time.
        t.join(5000);
        assertFalse(t.isAlive());
        assertEquals(1, tracked.size());
        assertTrue(passed.isEmpty());
    }
}
