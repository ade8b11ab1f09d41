/*
 * Robolectric tests for CrashHandler. Each test installs a fresh instance by reflection and a
 * recording default handler. The tests then check argument validation, that init installs the
 * handler ahead of the previous one, crash counting stored in preferences with keyword filtering,
 * and the delayed upload that deletes cached reports.
 */
package com.miui.zeus.crash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * Saved so tearDown can restore the real default handler after each test replaces it.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Collects the throwables the handler forwards to the default handler that was installed
     * before it.
     */
    private final List<Throwable> passedOn = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();
    // Preferences file and key names are hidden, so both read ""
    private final SharedPreferences prefs = app.getSharedPreferences("", Context.MODE_PRIVATE);
    private CrashHandler handler;

    @Before
    public void setUp() throws Exception {
        // Replaces the singleton field with a new instance, so counts and keywords do not leak
        // between tests.
        Constructor<CrashHandler> constructor = CrashHandler.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = CrashHandler.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
        handler = CrashHandler.getInstance();
        // Set before init, so init captures this recorder as the handler that crashes are passed
        // on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private int crash(String message) {
        // Delivers a crash directly on the test thread, then returns the count after it has been
        // recorded.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException(message));
        return handler.getCrashCount();
    }

    // Saving a report stops at ReportCache.java:230: the hidden open mode "" is refused and caught
    @Test
    public void initInstallsBeforeThePreviousHandlerAndCountsEachCrash() {
        // A null context and an empty key are each refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> handler.init(null, "key"));
        assertThrows(IllegalArgumentException.class, () -> handler.init(app, ""));
        // Seeds a stored count of 4, which init loads, so the next counted crash makes 5, and 5 is
        // written back to preferences.
        prefs.edit().putInt("", 4).commit();
        handler.init(app, "key");
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        assertEquals(4, handler.getCrashCount());
        assertEquals(5, crash("boom"));
        assertEquals(1, passedOn.size());
        assertEquals(5, prefs.getInt("", 0));
        // No report file is left in filesDir after the crash.
        assertArrayEquals(new String[0], app.getFilesDir().list());
        // Reset writes 0 to preferences, not just to the in-memory count.
        handler.resetCrashCount();
        assertEquals(0, prefs.getInt("", -1));
    }

    @Test
    public void onlyCrashesMatchingAKeywordAreCountedButAllArePassedOn() {
        handler.init(app, "key");
        // addKeyword returns the handler, which allows chaining. With "needle" and an empty
        // keyword added, "hay" is not counted and "a needle" is, so the empty keyword does not
        // make every crash match. Both crashes still reach the previous handler.
        handler.addKeyword("needle").addKeyword("");
        assertEquals(0, crash("hay"));
        assertEquals(1, crash("a needle"));
        assertEquals(2, passedOn.size());
    }

    // The upload reads the folder that the hidden name gives (ReportCache.java:43): filesDir
    @Test
    public void uploadReadsAndDeletesCachedReportsFiveSecondsAfterInit() throws Exception {
        // A cached report file named "device" in filesDir, which the upload is expected to
        // consume.
        File report = new File(app.getFilesDir(), "device");
        try (FileWriter w = new FileWriter(report)) {
            w.write("report");
        }
        long start = SystemClock.uptimeMillis();
        handler.init(app, "key");
        // init schedules the upload on the main looper 5000 ms after its start time. At 4999 ms
        // the file is still there, and one more millisecond runs the task.
        assertEquals(Duration.ofMillis(start + 5000), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertTrue(report.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The delete completes asynchronously, so the test polls up to 500 times at 10 ms, about 5
        // s, for the file to disappear.
        for (int i = 0; i < 500 && report.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(report.exists());
    }
}
