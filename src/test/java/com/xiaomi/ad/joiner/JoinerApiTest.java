/*
 * Loads the plugin through PluginFactory's manager and builds a JoinerApi over its class loader.
 * It expects getVersion and start each to throw NoSuchMethodException before PluginJoiner is ever
 * called.
 */
package com.xiaomi.ad.joiner;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.miui.zeus.pm.joiner.PluginJoiner;
import com.miui.zeus.pm.manager.PluginFactory;
import com.xiaomi.ad.common.MimoSdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoinerApiTest {

    // The joiner's method names are hidden (JoinerApi:54, :60): both calls stop at getDeclaredMethod.
    @Test
    public void createsJoinerAndStopsAtHiddenMethodNames() throws Exception {
        // The plugin info comes from MimoSdkConfig, and the returned plugin's class loader is the
        // one JoinerApiFactory resolves the joiner in.
        ClassLoader loader = PluginFactory.getPluginManager().loadPluginBlocked(MimoSdkConfig.getPlugUpdateInfo()).getClassLoader();
        JoinerApi api = JoinerApi.JoinerApiFactory.create(loader);
        assertThrows(NoSuchMethodException.class, api::getVersion);
        assertThrows(NoSuchMethodException.class, api::start);
        // PluginJoiner.calls records each call that reaches it; an empty list shows that both
        // failures happened at method lookup, before any invoke.
        assertTrue(PluginJoiner.calls.isEmpty());
    }
}
