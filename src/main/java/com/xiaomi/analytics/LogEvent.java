/*
 * JSON form of one tracked event, built once in the constructor and serialized by pack.
 */
package com.xiaomi.analytics;

import com.xiaomi.analytics.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogEvent {
    private static final String TAG = "LogEvent";
    private final JSONObject content = new JSONObject();

    public enum IdType {
        TYPE_DEFAULT, TYPE_GUID
    }

    LogEvent(String packageName, String key, IdType idType, Action action) {
        try {
            // Writes package, key, idType as the enum's name such as "TYPE_DEFAULT", and params as
            // a nested object. For example, param a=1 gives "params":{"a":1}.
            content.put("package", packageName).put("key", key).put("idType", String.valueOf(idType))
                    .put("params", new JSONObject(action.params));
            if (action instanceof AdAction) {
                AdAction adAction = (AdAction) action;
                content.put("event", adAction.event).put("monitors", new JSONArray(adAction.monitors));
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "build event failed", e);
        }
    }

    String pack() {
        return content.toString();
    }
}
