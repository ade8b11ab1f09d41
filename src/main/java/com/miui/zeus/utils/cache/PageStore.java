/*
 * Page store keyed by URL: get, read, and finishEdit with a success flag.
 */
package com.miui.zeus.utils.cache;

public interface PageStore {
    String get(String url);

    boolean finishEdit(String url, boolean success);

    String read(String url);
}
