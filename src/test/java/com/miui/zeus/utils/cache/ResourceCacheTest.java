/*
 * Tests ResourceCache lookups and fetches against files written through FileNames into the storage
 * cache folder. A single proxy implements both Reporter and ResourceCache.Callback. It logs each
 * call as the method name, plus its first argument when there is one, so callback order can be
 * compared as one string. Misses are kept for retry as a string set in shared preferences, which
 * records() reads.
 */
package com.miui.zeus.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.ExecutorHolder;
import com.miui.zeus.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {
    private final List<String> calls = new ArrayList<>();
    private final Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {Reporter.class, ResourceCache.Callback.class}, (p, m, a) -> {
                // A null args array marks a call with no arguments, such as begin or end.
                calls.add(a == null ? m.getName() : m.getName() + ":" + a[0]);
                return null;
            });

    private Set<String> records() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences("", 0);
        return prefs.getStringSet("", null);
    }

    @Test
    public void servesHitsAndSavesMissesForRetry() throws Exception {
        String dir = StorageUtils.getCacheDir(AppContext.getContext());
        String hit = "http://127.0.0.1:1/hit.png";
        String miss = "http://127.0.0.1:1/miss.png";
        // A one-byte file is seeded for the hit URL before the cache is asked for it.
        new FileNames(dir, 50).write(hit, new byte[] {1});
        ResourceCache cache = ResourceCache.getInstance(AppContext.getContext());
        ResourceCache.Callback callback = (ResourceCache.Callback) recorder;
        String path = cache.fetchPath(ResourceCache.Entry.create(hit), 1000, callback, (Reporter) recorder);
        assertEquals(new File(dir, FileNames.getFileName(hit)).getPath(), path);
        // A hit brackets a single hit callback between begin and end.
        assertEquals("[begin, hit, end]", calls.toString());
        assertEquals(path, cache.getCachedPath(hit));
        assertTrue(cache.isCached(hit));
        // Hits leave no retry record.
        assertNull(records());
        String aa = "http://127.0.0.1:1/Aa";
        String bb = "http://127.0.0.1:1/BB";
        // The two URLs share a String hash code; the next lines show a lookup for one does not
        // find the other, so entries are not matched on the hash alone.
        assertEquals(aa.hashCode(), bb.hashCode());
        new FileNames(dir, 50).write(aa, new byte[] {2});
        assertTrue(cache.isCached(aa));
        assertNull(cache.getCachedPath(bb));

        calls.clear();
        assertNull(cache.fetchPath(ResourceCache.Entry.create(miss), 1000, callback, (Reporter) recorder));
        // A miss reports begin twice, then fail with an empty first argument, then end.
        assertEquals("[begin, begin, fail:, end]", calls.toString());
        assertFalse(cache.isCached(miss));
        assertNull(cache.getCachedPath(null));
        // Two misses of the same URL leave a single record, because the records form a set.
        assertNull(((CacheStore) cache).fetchPath(miss, 1000));
        assertEquals(1, records().size());

        // A scheduled flush, awaited by queuing an empty task behind it on the background
        // executor, keeps the record in place.
        RecordStore.scheduleFlush();
        ExecutorHolder.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertEquals(1, records().size());

        // The preferences are wiped so the enqueue below is the only source of a new record.
        AppContext.getContext().getSharedPreferences("", 0).edit().clear().commit();
        cache.enqueue(ResourceCache.Entry.create(miss));
        // enqueue works in the background, so the record is polled every 10 ms for up to five
        // seconds.
        for (long end = System.currentTimeMillis() + 5000; records() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(1, records().size());
    }
}
