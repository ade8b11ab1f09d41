/*
 * Wraps one private SharedPreferences file chosen by name at construction. Writes use apply, so
 * reads see them at once while the disk write happens later.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PrefStore {
    private final SharedPreferences prefs;

    public PrefStore(String name) {
        // Needs AppContext.init to have run, since getContext is null before it.
        prefs = AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // A copy that the caller may change; empty when nothing is stored
    public static Set<String> readStringSet(PrefStore store, String key, Set<String> defValues) {
        Set<String> values = store.getStringSet(key, defValues);
        // The copy matters because the set SharedPreferences returns must not be changed by the
        // caller.
        return values == null ? new HashSet<String>() : new HashSet<String>(values);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public Set<String> getStringSet(String key, Set<String> defValues) {
        return prefs.getStringSet(key, defValues);
    }

    public void putStringSet(String key, Set<String> values) {
        prefs.edit().putStringSet(key, values).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
