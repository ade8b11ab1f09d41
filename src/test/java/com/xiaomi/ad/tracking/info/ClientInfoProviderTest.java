/*
 * Builds the client, basic and extended JSON objects of ClientInfoProvider for the Robolectric
 * application and checks one or more fields in each.
 */
package com.xiaomi.ad.tracking.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientInfoProviderTest {

    @Test
    public void buildsClientBasicAndExtendedInfo() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        ClientInfoProvider provider = new ClientInfoProvider(c);
        JSONObject client = provider.buildClientInfo();
        assertEquals(Build.MODEL, client.getString("model"));
        // Only the presence of these keys is checked; their values are not compared.
        assertTrue(client.has("osVersion") && client.has("locale") && client.has("density"));
        // Only the key androidId must be present in the basic info; its value is not checked.
        assertTrue(provider.buildBasicInfo().has("androidId"));
        assertEquals(c.getPackageName(), provider.buildExtendedInfo().getString("packageName"));
    }
}
