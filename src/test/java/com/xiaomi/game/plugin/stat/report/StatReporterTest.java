/*
 * Checks StatReporter under Robolectric, and each test builds one from a MiGamePluginStatConfig
 * over the context it is given. The launch tests read started activities from the application's
 * shadow. The failure test passes a wrapper context whose startActivity always throws. The cipher
 * test sends encrypt and decrypt through cause, which expects the call to throw and returns what
 * the thrown exception wraps.
 */
package com.xiaomi.game.plugin.stat.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.xiaomi.game.plugin.stat.MiGamePluginStatConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static StatReporter reporter(Context context) {
        return new StatReporter(new MiGamePluginStatConfig(context, "user", "channel"));
    }

    /**
     * Returns the cause of the exception the call throws, which is null when nothing is wrapped. A
     * call that returns normally fails the test with AssertionError.
     */
    private static Throwable cause(Callable<?> call) {
        try {
            call.call();
        } catch (Exception e) {
            return e.getCause();
        }
        throw new AssertionError("no failure");
    }

    // The report URL (StatReporter:96) and the payload URL (:226) are hidden: nothing is sent, the flag stays.
    @Test
    public void startLaunchesTargetOnlyWhenFlagIsSet() {
        StatReporter reporter = reporter(app);
        reporter.start();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(reporter.isFlagSet());
        assertTrue(reporter.saveFlag(true));
        reporter.start();
        Intent launched = shadowOf(app).getNextStartedActivity();
        // The mask keeps only the NEW_TASK bit, so other intent flags do not matter. Android needs
        // that bit to start an activity from the application context, which is not an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(reporter.isFlagSet());
        reporter.saveFlag(false);
        assertFalse(reporter.isFlagSet());
    }

    @Test
    public void failedLaunchIsSwallowed() {
        StatReporter reporter = reporter(new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                throw new ActivityNotFoundException();
            }
        });
        reporter.saveFlag(true);
        // The ActivityNotFoundException must become false rather than escape, and start must then
        // also return normally.
        assertFalse(reporter.launchTargetActivity());
        reporter.start();
    }

    // Keys of other lengths are refused first; a 16-byte key reaches the hidden cipher name (:123, :140).
    @Test
    public void cipherNeedsA16ByteKey() {
        assertNull(reporter(app).buildPayload());
        byte[] data = {1, 2};
        // Null, empty, one byte short and one byte long all count as wrong lengths. For each, the
        // wrapped cause must be exactly java.lang.Exception, not a subclass.
        for (byte[] key : new byte[][]{null, new byte[0], new byte[15], new byte[17]}) {
            assertEquals(Exception.class, cause(() -> StatReporter.encrypt(data, key)).getClass());
            assertEquals(Exception.class, cause(() -> StatReporter.decrypt(data, key)).getClass());
        }
        // A key of the right length passes the length check, so the failure now comes from looking
        // up the cipher.
        assertTrue(cause(() -> StatReporter.encrypt(data, new byte[16])) instanceof NoSuchAlgorithmException);
        assertTrue(cause(() -> StatReporter.decrypt(data, new byte[16])) instanceof NoSuchAlgorithmException);
    }
}
