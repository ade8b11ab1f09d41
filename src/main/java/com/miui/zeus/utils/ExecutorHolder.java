/*
 * Shared executors: a cached pool that grows with demand, and two single-thread executors that
 * each run tasks one at a time in submission order.
 */
package com.miui.zeus.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorHolder {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public static final ExecutorService analyticsExecutor = Executors.newSingleThreadExecutor();
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    private ExecutorHolder() {
    }

    public static void post(Runnable runnable) {
        AppContext.getMainHandler().post(runnable);
    }
}
