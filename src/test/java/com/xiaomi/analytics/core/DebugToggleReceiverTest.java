/*
 * Checks the DebugToggleReceiver singleton through Robolectric's broadcast shadows. Registering
 * twice must add one receiver, an unrelated broadcast must change nothing, a matching one must
 * turn Logger debug on, and after unregister the same broadcast must have no effect.
 */
package com.xiaomi.analytics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.xiaomi.analytics.FreshSingletons;
import com.xiaomi.analytics.util.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DebugToggleReceiverTest {
    @Rule
    public final FreshSingletons fresh = new FreshSingletons("core.DebugToggleReceiver");

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registersOnceAndSwitchesOnItsActions() {
        // Both statics are shared, so they are set to false first and a previous test's values
        // cannot leak in.
        Logger.debugEnabled = false;
        DebugToggleReceiver.enabled = false;
        DebugToggleReceiver receiver = DebugToggleReceiver.getInstance(app);
        assertSame(receiver, DebugToggleReceiver.getInstance(app));
        // Receivers registered elsewhere in the application are counted first, so only this
        // receiver's change is checked.
        int before = shadowOf(app).getRegisteredReceivers().size();
        receiver.register();
        receiver.register();
        // The second register must be ignored, so the count grows by one only.
        assertEquals(before + 1, shadowOf(app).getRegisteredReceivers().size());

        send(Intent.ACTION_SCREEN_OFF);
        // Screen-off is not one of the receiver's actions, so debug logging stays off.
        assertFalse(Logger.debugEnabled);
        // its four actions are hidden and all read "": such a broadcast meets the first, debug logging on
        send("");
        assertTrue(Logger.debugEnabled);
        // Logger.debugEnabled turns on while DebugToggleReceiver.enabled stays false, so this
        // broadcast acts on Logger alone.
        assertFalse(DebugToggleReceiver.enabled);

        receiver.unregister();
        assertEquals(before, shadowOf(app).getRegisteredReceivers().size());
        // Debug is reset here so the final check can pass only if the unregistered receiver no
        // longer reacts.
        Logger.debugEnabled = false;
        send("");
        assertFalse(Logger.debugEnabled);
    }

    /**
     * Under Robolectric's paused looper, sendBroadcast only queues delivery on the main looper;
     * idling it runs onReceive before the caller asserts.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }
}
