/*
 * Tracker with start, finish per URL, extra parameters, pause, resume and report.
 */
package com.miui.zeus.utils.cache;

import java.util.Map;

public interface PageTracker {
    void start();

    void finish(String url);

    void addParams(Map<String, String> params);

    void pause();

    void resume();

    void report();
}
