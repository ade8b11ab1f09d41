/*
 * Checks NetworkUtils and the NetworkType masks under Robolectric, where no network is connected,
 * along with ParamEncoder and SignUtils output. ShadowHashUtils replaces HashUtils.hash: it
 * records every string handed to it in hashed and then runs the real method. This lets the signing
 * test compare the exact base strings built for each call.
 */
package com.miui.zeus.utils.network2;

import static org.junit.Assert.*;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.network.NonNullPair;
import com.xiaomi.analytics.util.HashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * instrumentedPackages is needed because Robolectric only applies shadows to classes it
 * instruments, and HashUtils lies outside its default set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkRulesTest.ShadowHashUtils.class, instrumentedPackages = "com.xiaomi.analytics.util")
public class NetworkRulesTest {
    @Implements(HashUtils.class)
    public static class ShadowHashUtils {
        /**
         * Static and shared across tests, so the signing test clears it first to see only its own
         * entries.
         */
        static final List<String> hashed = new ArrayList<>();

        @Implementation
        protected static String hash(String content) {
            hashed.add(content);
            // The @Direct reflector call reaches the real implementation; calling HashUtils.hash
            // here would re-enter this shadow.
            return reflector(Real.class).hash(content);
        }

        @ForType(HashUtils.class)
        interface Real {
            @Static
            @Direct
            String hash(String content);
        }
    }

    @Test
    public void networkTypeAndMasks() throws Exception {
        Context app = AppContext.getContext();
        assertEquals(NetworkUtils.TYPE_NONE, NetworkUtils.getRawNetworkType(app));
        assertEquals("NONE", NetworkUtils.getNetworkTypeName(app));
        assertFalse(NetworkUtils.isWifi(app) || NetworkUtils.isNetwork4G(app));
        // With no connection, even the mask that allows every network type is refused.
        assertFalse(NetworkUtils.isAllowedForNetwork(app, NetworkType.NETWORK_ALL.getValue()));
        // Each mask is checked against its enum name: names ending in WIFI or ALL allow Wi-Fi,
        // names ending in MOBILE or ALL allow every cellular generation, and a 2G, 3G or 4G name
        // allows only its own.
        for (NetworkType t : NetworkType.values()) {
            int v = t.getValue();
            String n = t.name();
            assertEquals(n, n.matches(".*(WIFI|ALL)"), NetworkType.isAllowedOnWifi(v));
            assertEquals(n, n.matches(".*(2G|MOBILE|ALL)"), NetworkType.isAllowedOn2G(v));
            assertEquals(n, n.matches(".*(3G|MOBILE|ALL)"), NetworkType.isAllowedOn3G(v));
            assertEquals(n, n.matches(".*(4G|MOBILE|ALL)"), NetworkType.isAllowedOn4G(v));
        }
        // May be null; when present it must be a non-loopback IPv4 address.
        String ip = NetworkUtils.getLocalIpAddress();
        if (ip != null) {
            InetAddress address = InetAddress.getByName(ip);
            assertTrue(address.getAddress().length == 4 && !address.isLoopbackAddress());
        }
    }

    @Test
    public void encodedParamsStopAtHiddenCharset() {
        // A non-empty list gives null, while an empty or null list gives an empty string.
        assertNull(ParamEncoder.encodeParams(Arrays.asList(new NonNullPair("a", "1"))));
        assertEquals("", ParamEncoder.encodeParams(Collections.<NonNullPair>emptyList()));
        assertEquals("", ParamEncoder.encodeParams(null));
    }

    @Test
    public void signatureBaseSortsDeduplicatesAndEncodes() {
        ShadowHashUtils.hashed.clear();
        List<NonNullPair> params = Arrays.asList(new NonNullPair("b", "2"), new NonNullPair("a*", "x y*~"),
                new NonNullPair("b", "3"), new NonNullPair("", "z"));
        // Each sign call returns "" but still hashes a base string. Here the pairs are sorted by
        // key, the duplicate b keeps its later value 3, and the empty-key pair does not appear.
        // Both key and value are percent-encoded with ~ kept, giving "a%2Ax%20y%2A~b3". Host and
        // path are prefixed with newlines and the secret S is appended.
        assertEquals("", SignUtils.signParams("h.test", "/p", params, "S"));
        // JSON parameters are sorted the same way, so b:2,a:1 becomes a1b2.
        assertEquals("", SignUtils.signJsonParams("h.test", "/p", "{\"b\":\"2\",\"a\":\"1\"}", "S"));
        // Null parameters hash the secret alone, without host or path.
        assertEquals("", SignUtils.signParams("h.test", "/p", null, "S"));
        assertEquals(Arrays.asList("\nh.test\n/p\na%2Ax%20y%2A~b3S", "\nh.test\n/p\na1b2S", "S"), ShadowHashUtils.hashed);
        // A body that is not JSON gives null.
        assertNull(SignUtils.signJsonParams("h.test", "/p", "oops", "S"));
        assertEquals("", SignUtils.signUrl("http://h.test/p?b=2", "S"));
        assertNull(SignUtils.signUrl(null, "S"));
    }
}
