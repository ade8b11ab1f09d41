/*
 * Checks Version ordering and text handling. compareVersion compares major, then minor, then
 * micro, and treats null as smaller with a result of 1; compareTo agrees; equalsMajorMinor ignores
 * micro and is false for null.
 */
package com.xiaomi.analytics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @Test
    public void ordersByMajorMinorMicro() {
        Version v = new Version(2, 3, 4);
        // Comparing 2.3.4 with 1.9.9, the major part decides before the lower parts are looked at.
        assertTrue(v.compareVersion(new Version(1, 9, 9)) > 0);
        assertTrue(v.compareVersion(new Version(2, 4, 0)) < 0);
        // Same major and minor, so micro 4 against 5 gives a negative result.
        assertTrue(v.compareVersion(new Version(2, 3, 5)) < 0);
        assertEquals(0, v.compareTo(new Version(2, 3, 4)));
        assertEquals(1, v.compareVersion(null));
        assertTrue(v.equalsMajorMinor(new Version(2, 3, 9)));
        assertFalse(v.equalsMajorMinor(new Version(2, 4, 4)));
        assertFalse(v.equalsMajorMinor(null));
    }

    @Test
    public void parseAndPrintUseTheHiddenSeparator() {
        // the separator is hidden: the parse fails and keeps the default 1.0.0
        Version parsed = new Version("2.3.4");
        // The fields are read directly: a failed parse leaves major, minor and micro at 1, 0, 0.
        assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(parsed.major, parsed.minor, parsed.micro));
        String printed = new Version(2, 3, 4).toString();
        // Only the order of the digits is checked. indexOf('3') > 1 needs at least one character
        // between 2 and 3.
        assertTrue(printed.startsWith("2") && printed.endsWith("4") && printed.indexOf('3') > 1);
    }
}
