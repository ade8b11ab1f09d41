package com.miui.zeus.utils.cache;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.Config;
import com.miui.zeus.utils.ExecutorHolder;
import com.miui.zeus.utils.StorageUtils;
import com.miui.zeus.utils.task.BaseTask;
import com.miui.zeus.utils.device.DeviceUtils;
import com.miui.zeus.utils.download.DownloadListener;
import com.miui.zeus.utils.download.DownloadTracker;
import com.miui.zeus.utils.io.IoUtils;
import com.miui.zeus.utils.network2.NetworkType;
import com.miui.zeus.utils.network2.NetworkUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ResourceCache implements CacheStore {

    private static final int MAX_ENTRIES = 50;
    private static final String TAG = XorDecryptor.applyMask("", "");
    private static final String ERROR_NETWORK_NOT_ALLOWED = XorDecryptor.applyMask("", "");
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static ResourceCache instance;
    private Context appContext;
    private String cachePath;
    private FileNames store;
    private Map<String, Entry> activeEntries = new ConcurrentHashMap<>();
    private Map<String, Object> entryLocks = new ConcurrentHashMap<>();
    private Queue<Entry> pendingQueue = new ConcurrentLinkedQueue<>();

    private ResourceCache(Context context) {
        appContext = context.getApplicationContext();
        cachePath = StorageUtils.getCacheDir(appContext);
        store = new FileNames(cachePath, MAX_ENTRIES);
        DownloadTracker.addListener(new CacheEventListener());
    }

    public static ResourceCache getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceCache(context);
        }
        return instance;
    }

    private File getCacheFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        final String cacheName = store.toFileName(url);
        if (TextUtils.isEmpty(cacheName)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append(File.separator);
        sb.append(cacheName);
        return new File(sb.toString());
    }

    private boolean deleteCacheFile(String url) {
        File cacheFile = getCacheFile(url);
        if (cacheFile != null && cacheFile.exists()) {
            return cacheFile.delete();
        }
        return false;
    }

    private void removeEntry(String url) {
        Entry entry = activeEntries.remove(url);
        RecordStore.save(entry);
        wakeWaiters(url);
    }

    // wakes the task waiting for the url's download once its entry is no longer active
    private void wakeWaiters(String url) {
        Object lock = entryLocks.get(url);
        if (null != lock) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    public String fetchPath(Entry entry, long timeout) {
        return fetchPath(entry, timeout, null);
    }

    public String fetchPath(Entry entry, long timeout, Callback callback) {
        return this.fetchPath(entry, timeout, callback, null);
    }

    public String fetchPath(final Entry entry, long timeout, final Callback callback, Reporter givenReporter) {
        final Reporter reporter = ReporterFactory.wrap(givenReporter);
        try {
            reporter.begin();
            if (entry == null || TextUtils.isEmpty(entry.url)) {
                reporter.fail(XorDecryptor.applyMask("", ""));
                Logger.debug(TAG, XorDecryptor.applyMask("", "") + entry);
                return null;
            }
            Logger.warn(TAG, XorDecryptor.applyMask("", "") + entry.url);
            String cachedPath = store.getCachedPath(entry.url);
            if (!TextUtils.isEmpty(cachedPath)) {
                Logger.warn(TAG, XorDecryptor.applyMask("", "") + cachedPath);
                reporter.hit();
                return cachedPath;
            }
            timeout = Math.max(0, Math.min(timeout, Config.maxWaitMs * 10));
            Object lock = entryLocks.get(entry.url);
            if (null != lock) {
                synchronized (lock) {
                    try {
                        Logger.warn(TAG, XorDecryptor.applyMask("", ""));
                        lock.wait(timeout);
                    } catch (InterruptedException e) {
                        Logger.verbose(TAG, XorDecryptor.applyMask("", ""), e);
                        Thread.currentThread().interrupt();
                        reporter.fail(e.toString());
                        return null;
                    }
                }
            }
            // 释放锁后，也许缓存已经下载
            try {
                FutureTask<String> task = new FutureTask<>(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        DownloadTask downloadTask = new DownloadTask(entry, callback, reporter);
                        downloadTask.run();
                        return downloadTask.result;
                    }
                });
                ExecutorHolder.EXECUTOR.execute(task);
                String cachePath = task.get(timeout, TimeUnit.MILLISECONDS);
                Logger.info(TAG, XorDecryptor.applyMask("", "") + cachePath);
                if (!TextUtils.isEmpty(cachePath)) {
                    reporter.succeed();
                }
                return cachePath;
            } catch (Exception e) {
                reporter.fail(e.toString());
                Logger.verbose(TAG, new StringBuilder().append(XorDecryptor.applyMask("", ""))
                        .append(entry.url).append(XorDecryptor.applyMask("", "")).toString(), e);
                Logger.debug(TAG, XorDecryptor.applyMask("", ""));
                return null;
            }
        } finally {
            reporter.end();
        }
    }

    @Override
    public String getCachedPath(String url) {
        if (url == null) {
            return null;
        }
        Logger.warn(TAG, XorDecryptor.applyMask("", "") + url);
        // 返回本地缓存路径
        return store.getCachedPath(url);
    }

    @Override
    public String fetchPath(String url, long timeout) {
        return this.fetchPath(Entry.create(url), timeout);
    }

    public void enqueue(Entry entry) {
        if (entry == null || TextUtils.isEmpty(entry.url)) {
            Logger.debug(TAG, XorDecryptor.applyMask("", "") + entry);
            return;
        }
        // already downloading
        if (activeEntries.get(entry.url) != null) {
            return;
        }
        pendingQueue.offer(entry);
        executor.execute(new PrefetchTask());
    }

    public boolean isCached(String url) {
        return !TextUtils.isEmpty(store.getCachedPath(url));
    }

    public interface Callback {
        void onHit();

        void onMiss();

        void onStart(long startTimestamp);

        void onEnd(long endTimestamp);
    }

    public static class Entry {
        final String url;
        final int networkTypes;
        final long expireTime;
        final String alias;
        boolean cacheable;
        boolean forceRefresh;

        private Entry(String url, int networkTypes, long expireTime, String alias) {
            this.url = url;
            this.networkTypes = networkTypes;
            this.expireTime = expireTime;
            this.alias = alias;
        }

        public static Entry create(String url) {
            return new Entry(url, NetworkType.NETWORK_ALL.getValue(), -1, null);
        }

        public static Entry create(String url, int networkTypes) {
            return create(url, networkTypes, -1, null);
        }

        static Entry create(String url, int networkTypes, long expireTime, String alias) {
            return new Entry(url, networkTypes, expireTime, alias);
        }

        public static Entry create(String url, int networkTypes, String alias) {
            return new Entry(url, networkTypes, -1, alias);
        }

        public Entry setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        public boolean isCacheable() {
            return cacheable;
        }

        public Entry setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        @Override
        public String toString() {
            return String.format(XorDecryptor.applyMask("", ""), url, networkTypes, expireTime, alias);
        }
    }

    class CacheEventListener implements DownloadListener {

        private CacheEventListener() {
        }

        @Override
        public void onCancelled(String id) {
            Entry entry = activeEntries.get(id);
            if (entry != null) {
                Logger.info(TAG, XorDecryptor.applyMask("", "") + id + XorDecryptor.applyMask("", ""));
                activeEntries.remove(id);
                wakeWaiters(id);
            }
        }

        @Override
        public void onError(String id, String error) {
            if (activeEntries.containsKey(id)) {
                // clear
                removeEntry(id);
                if (deleteCacheFile(id)) {
                    Logger.info(TAG, XorDecryptor.applyMask("", ""));
                }
                Logger.info(TAG, XorDecryptor.applyMask("", "") + id + XorDecryptor.applyMask("", "") + error +
                        XorDecryptor.applyMask("", ""));
            }
        }

        @Override
        public void onComplete(String id) {
            if (!activeEntries.containsKey(id)) {
                return;
            }
            if (!store.takeIn(id, getCacheFile(id))) {
                onError(id, XorDecryptor.applyMask("", ""));
                return;
            }
            deleteCacheFile(id);
            RecordStore.remove(activeEntries.remove(id));
            Logger.info(TAG, XorDecryptor.applyMask("", "") + id +
                    XorDecryptor.applyMask("", ""));
            // 解除锁等待
            Object lock = entryLocks.get(id);
            if (null != lock) {
                synchronized (lock) {
                    lock.notifyAll();
                    Logger.warn(TAG, XorDecryptor.applyMask("", ""));
                }
            }
        }

        @Override
        public void onStatusChanged(String id, int status) {
            // intentionally left blank
        }
    }

    class PrefetchTask extends BaseTask {

        public PrefetchTask() {
            super(TAG, XorDecryptor.applyMask("", ""));
        }

        @Override
        public void execute() {
            while (!pendingQueue.isEmpty()) {
                Entry e = pendingQueue.poll();
                if (e != null) {
                    new DownloadTask(e).run();
                }
            }
        }
    }

    class DownloadTask implements Runnable {

        Entry entry;
        Callback callback;
        String result = null;
        Reporter reporter;

        public DownloadTask(Entry entry) {
            this(entry, null);
        }

        public DownloadTask(Entry entry, Callback callback) {
            this.entry = entry;
            this.callback = callback;
        }

        public DownloadTask(Entry entry, Callback callback, Reporter reporter) {
            this.entry = entry;
            this.callback = callback;
            this.reporter = reporter;
        }

        @Override
        public void run() {
            Logger.warn(TAG, XorDecryptor.applyMask("", "") + entry.url);
            String id = entry.url;
            final Reporter statsTracker = ReporterFactory.wrap(reporter);
            try {
                statsTracker.begin();

                String cachePath = store.getCachedPath(id);

                if (!TextUtils.isEmpty(cachePath)) {
                    result = cachePath;
                    RecordStore.remove(entry);
                    statsTracker.hit();
                    return;
                }

                // 无缓存，请求服务器
                // 检查该url网络类型是否符合
                if (!NetworkUtils.isAllowedForNetwork(appContext, entry.networkTypes)) {
                    Logger.warn(TAG, XorDecryptor.applyMask("", "") + entry.networkTypes);
                    // record
                    RecordStore.save(entry);

                    statsTracker.fail(XorDecryptor.applyMask("", ""));
                    return;
                }

                activeEntries.put(entry.url, entry);
                Logger.warn(TAG, XorDecryptor.applyMask("", "") + entry.url);
                final Object lock = new Object();
                entryLocks.put(id, lock);

                // 文件大于1M时交给下载管理器，并等待下载结束
                if (isOversized(entry.url)) {
                    downloadFile(entry.networkTypes, entry.url);
                    synchronized (lock) {
                        try {
                            Logger.warn(TAG, XorDecryptor.applyMask("", ""));
                            // wait until the download's end takes the entry out of the active ones
                            while (activeEntries.containsKey(id)) {
                                lock.wait();
                            }
                        } catch (Exception e) {
                            Logger.verbose(TAG, XorDecryptor.applyMask("", ""), e);
                        }
                    }
                    result = store.getCachedPath(id);
                    return;
                }

                // 否则，直接下载
                if (callback != null) {
                    callback.onStart(System.currentTimeMillis());
                }
                // 如果请求成功，且有数据
                String errorMessage = fetchAndStore(id);
                if (TextUtils.isEmpty(errorMessage)) {
                    // 网络请求结束
                    if (callback != null) {
                        callback.onEnd(System.currentTimeMillis());
                    }
                    // 返回本地缓存信息
                    result = store.getCachedPath(id);
                    if (callback != null) {
                        callback.onMiss();
                    }
                    // remove entry after successful download
                    RecordStore.remove(entry);
                } else {
                    if (callback != null) {
                        callback.onMiss();
                    }
                    // record
                    RecordStore.save(entry);

                    statsTracker.fail(errorMessage);
                }
            } catch (Exception e) {
                Logger.verbose(TAG, XorDecryptor.applyMask("", ""), e);
                statsTracker.fail(e.getClass().getSimpleName());
                RecordStore.save(entry);
            } finally {
                Logger.warn(TAG, XorDecryptor.applyMask("", "") + entry.url);
                try {
                    if (!entry.forceRefresh) {
                        activeEntries.remove(id);
                    }
                    // 任务结束时，唤醒等待的线程
                    Object lock = entryLocks.remove(entry.url);
                    if (lock != null) {
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        private void downloadFile(int networkTypes, String url) {
            if (TextUtils.isEmpty(url)) {
                Logger.info(TAG, XorDecryptor.applyMask("", ""));
                return;
            }
            File cacheFile = getCacheFile(url);
            if (cacheFile == null) {
                Logger.warn(TAG, XorDecryptor.applyMask("", ""));
                // clear entry when download file is null;
                removeEntry(url);
                return;
            }
            Uri destinationUri = Uri.fromFile(cacheFile);
            int networkType;
            if ((NetworkType.NETWORK_MOBILE.getValue() & networkTypes) != 0 ||
                    (NetworkType.NETWORK_4G.getValue() & networkTypes) != 0 ||
                    (NetworkType.NETWORK_3G.getValue() & networkTypes) != 0 ||
                    (NetworkType.NETWORK_2G.getValue() & networkTypes) != 0) {
                networkType = DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI;
            } else {
                networkType = DownloadManager.Request.NETWORK_WIFI;
            }
            boolean enqueued = DownloadTracker.getInstance(AppContext.getContext()).enqueueDownload(url, networkType, destinationUri, reporter);
            if (!enqueued) {
                Logger.verbose(TAG, XorDecryptor.applyMask("", "") + url + XorDecryptor.applyMask("", ""));
                // clear entry when execute fail
                removeEntry(url);
                deleteCacheFile(url);
            }
        }

        /**
         * 检查文件是否过大
         */
        private boolean isOversized(String url) {
            try {
                if (DeviceUtils.hasPermission(appContext, XorDecryptor.applyMask("", ""))
                        && DeviceUtils.hasPermission(appContext, XorDecryptor.applyMask("", ""))
                        && DeviceUtils.hasPermission(appContext, XorDecryptor.applyMask("", ""))) {
                    HttpURLConnection urlConnection = openConnection(url);

                    urlConnection.setRequestMethod(XorDecryptor.applyMask("", ""));
                    int contentLength = urlConnection.getContentLength();
                    urlConnection.disconnect();
                    if (contentLength > 1 * 1024 * 1024) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (IOException e) {
                Logger.verbose(TAG, XorDecryptor.applyMask("", ""), e);
                return false;
            }
        }

        private String fetchAndStore(String url) {
            InputStream inputStream = null;
            try {
                if (!NetworkUtils.isAllowedForNetwork(appContext, entry.networkTypes)) {
                    return ERROR_NETWORK_NOT_ALLOWED;
                }
                inputStream = openFollowingRedirects(url);
                byte[] bytes = IoUtils.readBytes(inputStream);
                store.write(entry.url, bytes);
                return null;
            } catch (Exception e) {
                Logger.verbose(TAG, new StringBuilder().append(XorDecryptor.applyMask("", "")).append(url).toString(), e);
                return e.getClass().getSimpleName();
            } finally {
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly((Closeable) null);
                Logger.warn(TAG, XorDecryptor.applyMask("", ""));
            }
        }

        protected HttpURLConnection openConnection(final String url)
                throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(20 * 1000);
            return conn;
        }

        protected InputStream openFollowingRedirects(final String url) throws IOException {
            HttpURLConnection conn = openConnection(url);
            int redirectCount = 0;
            while (conn.getResponseCode() / 100 == 3 && redirectCount < 5) {
                String location = conn.getHeaderField(XorDecryptor.applyMask("", ""));
                conn.disconnect();
                conn = openConnection(location);
                redirectCount++;
            }
            InputStream stream = conn.getInputStream();
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                IoUtils.closeQuietly(stream);
                XorDecryptor.applyMask("", "");
                throw new IOException(new StringBuilder()
                        .append(XorDecryptor.applyMask("", ""))
                        .append(responseCode).toString());
            }
            return stream;
        }

    }
}
