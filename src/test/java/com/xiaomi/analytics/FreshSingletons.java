/*
 * before() and after() share a map from each reflected static field to its previous value, so any
 * singleton a test creates is dropped and the earlier one comes back afterwards.
 */
package com.xiaomi.analytics;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** Clears the named singletons of com.xiaomi.analytics for a test and puts the previous ones back after it. */
public class FreshSingletons extends ExternalResource {
    private final Map<Field, Object> saved = new HashMap<>();
    private final String[] names;

    public FreshSingletons(String... names) {
        this.names = names;
    }

    @Override
    protected void before() throws Exception {
        for (String name : names) {
            // A wrong name throws ClassNotFoundException or NoSuchFieldException and fails the
            // test before it runs. Field objects for the same field are equal, so a class named
            // twice ends up with null restored, because the second pass saves the null the first
            // pass wrote.
            Field f = Class.forName("com.xiaomi.analytics." + name).getDeclaredField("instance");
            f.setAccessible(true);
            saved.put(f, f.get(null));
            f.set(null, null);
        }
    }

    @Override
    protected void after() {
        saved.forEach((f, value) -> {
            try {
                // The same Field objects are still accessible from before(), so private fields can
                // be written back.
                f.set(null, value);
            } catch (IllegalAccessException e) {
                // after() cannot throw checked exceptions, so an access failure is rethrown as
                // AssertionError.
                throw new AssertionError(e);
            }
        });
    }
}
