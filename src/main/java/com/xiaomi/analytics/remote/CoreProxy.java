/*
 * Contract for the loaded analytics core: loading, version, string properties, debug mode, a tag
 * filter set checked by isAllowed, release, and trackEvent, which Analytics feeds with
 * LogEvent.pack text.
 */
package com.xiaomi.analytics.remote;

import com.xiaomi.analytics.core.Version;

public interface CoreProxy {
    void ensureLoaded();

    Version getVersionInfo();

    String getProperty(String property);

    void setProperty(String property, String value);

    void setDebugMode(boolean enabled);

    void setFilters(String[] filters);

    void addFilter(String filter);

    void release();

    boolean isAllowed(String tag);

    void removeFilter(String filter);

    void trackEvent(String event);
}
