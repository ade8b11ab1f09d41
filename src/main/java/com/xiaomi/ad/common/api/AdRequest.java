/*
 * Mutable ad request holding a slot id and count, whose toString builds JSON by hand with
 * JSONObject.quote escaping the id. For example, upId a"b with count 3 gives
 * {"upId":"a\"b","adCount":3}.
 */
package com.xiaomi.ad.common.api;

import org.json.JSONObject;

public class AdRequest {
    public String upId;
    public int adCount;

    @Override
    public String toString() {
        return "{\"upId\":" + JSONObject.quote(upId) + ",\"adCount\":" + adCount + "}";
    }
}
