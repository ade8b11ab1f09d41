package com.xiaomi.analytics.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.FreshSingletons;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Rule
    public final FreshSingletons fresh = new FreshSingletons("core.UpdateManager");

    @Test
    public void updatesStopAtTheNetworkSwitch() {
        Application app = RuntimeEnvironment.getApplication();
        UpdateManager manager = UpdateManager.getInstance(app);
        assertSame(manager, UpdateManager.getInstance(app));
        boolean[] told = {false};
        manager.setListener((path, restart) -> told[0] = true);
        assertTrue(Analytics.isUpdateEnable());
        // the network switch's setting name is hidden and reads 0: network off, so no update is due
        assertFalse(manager.shouldUpdate());
        manager.startUpdate(new File(app.getCacheDir(), "core").getPath());
        // it returned before the check: no check time is saved
        assertTrue(app.getSharedPreferences("", 0).getAll().isEmpty());
        assertFalse(told[0]);
    }
}
