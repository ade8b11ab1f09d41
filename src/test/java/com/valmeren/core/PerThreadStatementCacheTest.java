/*
 * Checks PerThreadStatementCache through Query and through a bare subclass. inThread runs work on
 * a new thread and fails if it has not ended within five seconds. The first test shows
 * forCurrentThread returning the same query on its owner thread with its original parameters
 * restored, and a separate copy on any other thread. The second shows that creating a new entry
 * drops entries whose statement has been collected.
 */
package com.valmeren.core;

import static org.junit.Assert.*;

import com.valmeren.core.ItemDao.Item;
import com.xiaomi.greendao.query.Query;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PerThreadStatementCacheTest {
    private final ItemDao dao = new ItemDao();

    private static void inThread(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join(5000);
        assertFalse(t.isAlive());
    }

    @Test
    public void givesEachThreadItsOwnQueryWithTheOriginalParameters() throws InterruptedException {
        dao.insert(new Item(null, "a", 1));
        dao.insert(new Item(null, "b", 2));
        Query<Item> q = Query.create(dao, "SELECT * FROM ITEM WHERE QTY>?", 1);
        // Changing the parameter takes effect: QTY>0 matches both rows.
        q.parameters[0] = "0";
        assertEquals(2, q.list().size());
        assertSame(q, q.forCurrentThread());
        // forCurrentThread restores the parameter given at creation.
        assertEquals("1", q.parameters[0]);
        AtomicReference<Query<Item>> other = new AtomicReference<>();
        AtomicReference<List<Item>> rows = new AtomicReference<>();
        inThread(() -> {
            Query<Item> own = q.forCurrentThread();
            own.parameters[0] = "5";
            // The second forCurrentThread call resets "5" back to "1", so list below runs QTY>1
            // and finds only b.
            other.set(own.forCurrentThread() == own ? own : null);
            rows.set(own.list());
        });
        assertNotSame(q, other.get());
        assertNotNull(other.get());
        assertEquals(List.of("1"), List.of(other.get().parameters));
        assertEquals("b", rows.get().get(0).name);
        assertEquals(1, rows.get().size());
    }

    @Test
    public void dropsStaleEntriesWhenANewOneIsMade() throws InterruptedException {
        PerThreadStatementCache<Item, QueryStatement<Item>> cache =
                new PerThreadStatementCache<Item, QueryStatement<Item>>(dao, "SELECT 1", new String[]{"v"}) {
                    @Override
                    public QueryStatement<Item> create() {
                        return new QueryStatement<Item>(parameters.clone()) {
                        };
                    }
                };
        AtomicReference<QueryStatement<Item>> kept = new AtomicReference<>();
        inThread(() -> kept.set(cache.getForCurrentThread()));
        inThread(() -> cache.getForCurrentThread());
        // The entries of both finished threads are still held until a new entry is made.
        assertEquals(2, cache.cache.size());
        // Runs garbage collection, for up to 50 tries, until the second thread's statement, which
        // nothing else holds, is collected.
        for (int i = 0; i < 50 && cache.cache.valueAt(1).get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        QueryStatement<Item> mine = cache.getForCurrentThread();
        // The collected entry is dropped and the main thread's is added, while the first entry
        // stays because kept still holds its statement.
        assertEquals(2, cache.cache.size());
        assertNotSame(kept.get(), mine);
        // Repeated calls on the same thread return the cached instance.
        assertSame(mine, cache.getForCurrentThread());
    }
}
