/*
 * Builds both CoreProxy implementations, CoreServiceConnector and DynamicCoreLoader, with no core
 * to reach, and checks each answers the same calls with defaults: version 1.0.0, an empty
 * property, nothing allowed, setters that do not throw, and no service bound.
 */
package com.xiaomi.analytics.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.xiaomi.analytics.core.Version;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreConnectorsTest {

    @Test
    public void bothConnectorsAnswerDefaultsWithoutTheCore() {
        Application app = RuntimeEnvironment.getApplication();
        // the core service's package and class are hidden: not available, never bound, nothing to wait for
        CoreServiceConnector service = new CoreServiceConnector(app);
        // awaitConnection must return within one second, showing it does not block for a service
        // that was never bound.
        long start = System.nanoTime();
        service.awaitConnection();
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        assertFalse(service.isAvailable());
        assertFalse(service.isConnected());
        // the app's own archive stands for a core archive; the core's class name is hidden
        DynamicCoreLoader loader = new DynamicCoreLoader(app, app.getApplicationInfo().sourceDir,
                app.getCacheDir().getPath());
        // The same sequence runs on both; each setter called here must return without throwing.
        for (CoreProxy core : new CoreProxy[] {service, loader}) {
            core.ensureLoaded();
            core.setFilters(new String[] {"f"});
            core.addFilter("g");
            core.removeFilter("g");
            core.setProperty("k", "v");
            core.setDebugMode(true);
            core.trackEvent("{}");
            assertEquals(0, core.getVersionInfo().compareVersion(new Version(1, 0, 0)));
            assertEquals("", core.getProperty("k"));
            assertFalse(core.isAllowed("t"));
        }
        // Robolectric records the connections passed to bindService; an empty list shows neither
        // connector bound anything.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
