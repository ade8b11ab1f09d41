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
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private static final String URL = "http://127.0.0.1:1/file.bin";
    private final List<String> told = new CopyOnWriteArrayList<>();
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
            }
        });
        Field f = FileDownloader.class.getDeclaredField("executor");
        f.setAccessible(true);
        pool = (ThreadPoolExecutor) f.get(loader);
        target = new File(AppContext.getContext().getCacheDir(), "file.bin");
    }

    @Test
    public void downloadsInTheBackgroundUpToTheRequest() throws Exception {
        loader.download(URL, target.getPath(), false);
        assertEquals(1, pool.getTaskCount());
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        assertTrue(told.isEmpty());
        assertFalse(target.exists());
    }

    @Test
    public void skipsNonWifiEmptyTargetAndPendingUrl() {
        loader.download(URL, target.getPath(), true);
        loader.download(URL, "", false);
        assertEquals(0, pool.getTaskCount());
        loader.download(URL, target.getPath(), false);
        loader.download(URL, target.getPath(), false);
        assertEquals(1, pool.getTaskCount());
    }
}
