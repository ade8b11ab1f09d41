/*
 * Checks that the PluginTracker singleton asks the plugin manager for the plugin once per track
 * call while MimoSdkConfig.IS_SDK is true, asks nothing while it is false, and lets no exception
 * escape from either call.
 */
package com.xiaomi.ad.tracking;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.miui.zeus.pm.manager.PluginFactory;
import com.xiaomi.ad.common.MimoSdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginTrackerTest {

    // The tracker class name is hidden (PluginTracker:15): loading it fails, the failure is only logged.
    @Test
    public void loadsTrackerFromPluginOrAppAndNeverThrows() {
        Context context = RuntimeEnvironment.getApplication();
        // The manager records each plugin info it is asked for. Clearing the list first makes the
        // counts below start from this test.
        List<Object> requested = PluginFactory.getPluginManager().requested;
        requested.clear();
        PluginTracker tracker = PluginTracker.getInstance();
        tracker.trackException(context, "event", "category", new IllegalStateException());
        tracker.trackMessage(context, "server", "status");
        Object info = MimoSdkConfig.getPlugUpdateInfo();
        // One request for trackException and one for trackMessage, both for the same update info;
        // the lists are compared with equals.
        assertEquals(Arrays.asList(info, info), requested);
        // IS_SDK is a shared static, so finally restores it even if a call throws and later tests
        // see the default.
        MimoSdkConfig.IS_SDK = false;
        try {
            tracker.trackException(context, "event", "category", new IllegalStateException());
            tracker.trackMessage(context, "server", "status");
        } finally {
            MimoSdkConfig.IS_SDK = true;
        }
        // The count is still two: with IS_SDK false, neither call asks the plugin manager.
        assertEquals(2, requested.size());
    }
}
