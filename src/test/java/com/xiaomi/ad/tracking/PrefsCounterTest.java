/*
 * Checks PrefsCounter's global count and per-tag counts kept in the app's shared preferences: each
 * reads -1 until it is set, and setting one leaves the others unchanged.
 */
package com.xiaomi.ad.tracking;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsCounterTest {

    @Test
    public void countsGlobalAndPerTagWithMinusOneUnset() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(-1, PrefsCounter.getCount(c));
        assertEquals(-1, PrefsCounter.getCount(c, "a"));
        // Setting tag "a" must not set the global count or any other tag.
        PrefsCounter.setCount(c, "a", 5);
        assertEquals(-1, PrefsCounter.getCount(c));
        assertEquals(-1, PrefsCounter.getCount(c, "b"));
        PrefsCounter.setCount(c, 3);
        PrefsCounter.setCount(c, "b", 7);
        // Each value read back is the last one written to it, so the global count and the two tags
        // are independent of one another.
        assertEquals(3, PrefsCounter.getCount(c));
        assertEquals(5, PrefsCounter.getCount(c, "a"));
        assertEquals(7, PrefsCounter.getCount(c, "b"));
    }
}
