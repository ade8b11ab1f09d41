/*
 * Two lookups from a URL string to a path string; fetchPath also takes a long timeout.
 */
package com.miui.zeus.utils.cache;

public interface CacheStore {
    String getCachedPath(String url);

    String fetchPath(String url, long timeout);
}
