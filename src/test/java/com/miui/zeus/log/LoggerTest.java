/*
 * Robolectric tests for Logger: how messages are built from tag, caller and thread, and how the
 * level and debug mode decide how many of five calls pass. Passing calls are counted through a
 * Throwable whose printStackTrace bumps a counter.
 */
package com.miui.zeus.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintWriter;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private static void assertMessageOn(String name) throws Exception {
        String[] message = new String[1];
        // Builds the message on a named thread; with an empty name, the expected suffix is the
        // thread's id instead.
        Thread t = new Thread(() -> message[0] = Logger.buildMessage("C"), name);
        t.start();
        t.join(2000);
        assertEquals("TagC" + (name.isEmpty() ? String.valueOf(t.getId()) : name), message[0]);
    }

    // How many of verbose, debug, info, warn, error (with a throwable) get past the level
    private static int passed() {
        int[] n = new int[1];
        // The counter rises each time this throwable's stack trace is printed into a PrintWriter,
        // which is how passing calls are counted.
        Throwable t = new Throwable() {
            @Override
            public void printStackTrace(PrintWriter w) {
                n[0]++;
            }
        };
        Logger.verbose("C", "m", t);
        Logger.debug("C", "m", t);
        Logger.info("C", "m", t);
        Logger.warn("C", "m", t);
        Logger.error("C", "m", t);
        return n[0];
    }

    // Separators, package split (Logger.java:45), process service (Logger.java:170) and main thread
    // name are hidden, so a message holds tag, caller and, off the main thread, the thread's name or id
    @Test
    public void initSetsTheTagAndMessagesNameCallerAndThread() throws Exception {
        Logger.init(RuntimeEnvironment.getApplication(), "Tag");
        assertEquals("TagCaller", Logger.buildMessage("Caller"));
        assertMessageOn("worker");
        assertMessageOn("");
        ShadowLog.clear();
        Logger.setDebugMode(true);
        // Even with debug mode on, this error call without a throwable leaves the shadow log
        // empty.
        Logger.error("C", "printChunks prints nothing");
        assertTrue(ShadowLog.getLogs().isEmpty());
        // Restores the default level so later tests start from it.
        Logger.resetLogLevel();
    }

    @Test
    public void levelGatesEachCall() {
        // A larger level lets more calls through: -1 passes none, 3 passes four, 1000 passes all
        // five, and 1 passes two.
        Logger.setLogLevel(-1);
        assertEquals(0, passed());
        Logger.setLogLevel(3);
        assertEquals(4, passed());
        // Debug mode raises the level to 1000. Turning it off brings the count back to 2, the same
        // as the default level 1 seen after reset.
        Logger.setDebugMode(true);
        assertEquals(1000, Logger.getLogLevel());
        assertEquals(5, passed());
        Logger.setDebugMode(false);
        assertEquals(2, passed());
        // Reset discards an explicit level of 4 and returns to 1.
        Logger.setLogLevel(4);
        Logger.resetLogLevel();
        assertEquals(1, Logger.getLogLevel());
        assertEquals(2, passed());
    }
}
