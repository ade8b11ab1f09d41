package com.xiaomi.ad.joiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoinerApiTest {

    // The plug-in side, registered for ServiceLoader in src/test/resources/META-INF/services.
    public static class Plugin implements JoinerApi {
        static int calls;

        @Override
        public void start() {
            calls++;
        }

        @Override
        public String getVersion() {
            calls++;
            return "1";
        }
    }

    // The joiner's method names are hidden (JoinerApi:54, :60): both calls stop at getDeclaredMethod.
    @Test
    public void createsJoinerAndStopsAtHiddenMethodNames() throws Exception {
        Plugin.calls = 0;
        JoinerApi api = JoinerApi.JoinerApiFactory.create(getClass().getClassLoader());
        assertThrows(NoSuchMethodException.class, api::getVersion);
        assertThrows(NoSuchMethodException.class, api::start);
        assertEquals(0, Plugin.calls);
    }
}
