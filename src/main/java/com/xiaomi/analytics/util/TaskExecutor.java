package com.xiaomi.analytics.util;

import com.valmeren.core.StringDecoder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    public static final ExecutorService serialExecutor;
    private static final String logTag = StringDecoder.decode("");
    private static int cpuCount = Runtime.getRuntime().availableProcessors();
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(cpuCount, cpuCount, 1, TimeUnit.SECONDS, new LinkedBlockingQueue());

    static {
        threadPool.allowCoreThreadTimeOut(true);
        serialExecutor = Executors.newSingleThreadExecutor();
    }

    public static void execute(Runnable runnable) {
        try {
            threadPool.execute(runnable);
        } catch (Exception e) {
            Logger.withPrefix(logTag);
            StringDecoder.decode("");
        }
    }
}
