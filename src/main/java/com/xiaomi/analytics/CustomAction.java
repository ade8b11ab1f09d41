/*
 * An Action with no extras, so its events carry only package, key, id type and params.
 */
package com.xiaomi.analytics;

public class CustomAction extends Action {
}
