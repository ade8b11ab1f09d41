/*
 * Tests FileDownloader against a local port where downloads end in failure. The private executor
 * is read through reflection so submitted and queued tasks can be counted. The listener records a
 * success as the URL and a failure as the URL followed by the error code. It releases a semaphore
 * on each failure so the tests can wait for an attempt to end.
 */
package com.miui.zeus.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miui.zeus.utils.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private static final String URL = "http://127.0.0.1:1/file.bin";
    private final List<String> told = new CopyOnWriteArrayList<>();
    private final Semaphore ended = new Semaphore(0);
    private FileDownloader loader;
    private ThreadPoolExecutor pool;
    private File target;

    @Before
    public void setUp() throws Exception {
        loader = new FileDownloader(AppContext.getContext());
        loader.setListener(new PageLoader.Listener() {
            @Override
            public void onSuccess(String url) {
                told.add(url);
            }

            @Override
            public void onFailure(String url, int errorCode) {
                told.add(url + errorCode);
                ended.release();
            }
        });
        // Reflection exposes the private pool; the field name must match FileDownloader's own
        // field.
        Field f = FileDownloader.class.getDeclaredField("executor");
        f.setAccessible(true);
        pool = (ThreadPoolExecutor) f.get(loader);
        target = new File(AppContext.getContext().getCacheDir(), "file.bin");
    }

    @Test
    public void tellsTheFailedRequestAndTakesTheUrlAgain() throws Exception {
        loader.download(URL, target.getPath(), false);
        assertTrue(ended.tryAcquire(10, TimeUnit.SECONDS));
        // The same URL is accepted again once the first attempt has ended.
        loader.download(URL, target.getPath(), false);
        assertTrue(ended.tryAcquire(10, TimeUnit.SECONDS));
        // Two attempts mean exactly two tasks ever submitted to the pool.
        assertEquals(2, pool.getTaskCount());
        // Each failure reports error code -1, appended to the URL as text.
        assertEquals(List.of(URL + -1, URL + -1), told);
        // A failed download leaves no target file behind.
        assertFalse(target.exists());
    }

    @Test
    public void skipsNonWifiEmptyTargetAndPendingUrl() {
        // A wifi-only request and an empty target path are both refused before reaching the pool.
        loader.download(URL, target.getPath(), true);
        loader.download(URL, "", false);
        assertEquals(0, pool.getTaskCount());
        CountDownLatch busy = new CountDownLatch(1);
        // Blocking tasks occupy the pool's workers, so the download that follows is held in the
        // queue where it can be counted.
        for (int i = 0; i < 4; i++) {
            pool.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        loader.download(URL, target.getPath(), false);
        // A second request for a URL that is still pending is dropped, leaving one queued task.
        loader.download(URL, target.getPath(), false);
        assertEquals(1, pool.getQueue().size());
        // Releasing the blockers lets the pool's threads finish.
        busy.countDown();
    }
}
