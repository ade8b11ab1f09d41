/*
 * Exercises LogPrinter against the log captured by ShadowLog. An empty tag is rejected at
 * construction. wtf writes its bordered lines under its tag before the caller-frame step throws,
 * while the other levels throw before writing anything. Once the log folder is gone, every level
 * prints nothing and throws nothing. logs() flattens the captured items into "priority
 * tag:message" strings so whole sequences can be compared in order.
 */
package com.miui.zeus.log.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogPrinterTest {

    private static List<String> logs() {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logs.add(item.type + " " + item.tag + ":" + item.msg);
        }
        return logs;
    }

    // The log folder's suffix is hidden (LogPrinter.java:40): it is filesDir itself. Borders are hidden;
    // printing stops at LogPrinter.java:285-286, where the hidden package separator puts the caller's
    // class name out of range.
    @Test
    public void printsBorderedLinesUntilTheCallerFrameWhileTheLogFolderExists() {
        Context app = RuntimeEnvironment.getApplication();
        // An empty tag is refused with LogException before any printer exists.
        assertThrows(LogException.class, () -> new LogPrinter(app, ""));
        LogPrinter printer = new LogPrinter(app, "P");
        // Cleared after construction so only lines from the next call are compared.
        ShadowLog.clear();
        assertThrows(StringIndexOutOfBoundsException.class, () -> printer.wtf("m"));
        String thread = Thread.currentThread().getName();
        // wtf writes three ASSERT lines under tag P, the middle one carrying the current thread
        // name, and the exception then ends the call, so the message "m" itself never reaches the
        // log.
        assertEquals(Arrays.asList(Log.ASSERT + " P:", Log.ASSERT + " P:" + thread, Log.ASSERT + " P:"), logs());
        ShadowLog.clear();
        // info, warn and error throw before writing anything, unlike wtf, so the log stays empty
        // after all three.
        assertThrows(StringIndexOutOfBoundsException.class, () -> printer.info("m"));
        assertThrows(StringIndexOutOfBoundsException.class, () -> printer.warn("m", new Exception()));
        assertThrows(StringIndexOutOfBoundsException.class, () -> printer.error("m"));
        assertTrue(logs().isEmpty());

        // Removing filesDir, which serves as the log folder, turns later prints into silent
        // no-ops: neither wtf nor error writes or throws.
        assertTrue(app.getFilesDir().delete());
        printer.wtf("m");
        printer.error("m");
        assertTrue(logs().isEmpty());
    }
}
