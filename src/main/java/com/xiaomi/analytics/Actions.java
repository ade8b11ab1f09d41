/*
 * Factory for the two action kinds; it is the only way outside the package to get an AdAction,
 * since that constructor is package-private.
 */
package com.xiaomi.analytics;

public class Actions {
    public static AdAction newAdAction(String event) {
        return new AdAction(event);
    }

    public static CustomAction newCustomAction() {
        return new CustomAction();
    }
}
