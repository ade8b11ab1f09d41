/*
 * Drives AsyncOperationExecutor with operations on an in-memory ItemDao. op wraps a type, DAO,
 * parameter and flags in an AsyncOperation and enqueues it at once, so the worker may start before
 * the test has finished enqueuing. hold parks the worker in a first transaction until its latch is
 * released, letting later operations pile up so merging can be observed. The tests check results,
 * listener order on the worker and main threads, worker shutdown and restart, and how
 * FLAG_MERGE_TX groups or splits operations.
 */
package com.valmeren.core;

import static com.xiaomi.greendao.async.AsyncOperation.FLAG_MERGE_TX;
import static com.xiaomi.greendao.async.AsyncOperation.OperationType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteConstraintException;
import android.os.Looper;

import com.valmeren.core.ItemDao.Item;
import com.xiaomi.greendao.async.AsyncOperation;
import com.xiaomi.greendao.query.Query;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncOperationExecutorTest {
    private final ItemDao dao = new ItemDao();
    private final AsyncOperationExecutor ex = new AsyncOperationExecutor();
    /**
     * Synchronized because the listener appends on the worker thread while the test thread reads
     * it.
     */
    private final List<AsyncOperation> heard = Collections.synchronizedList(new ArrayList<>());

    private AsyncOperation op(AsyncOperation.OperationType type, ItemDao d, Object parameter, int flags) {
        AsyncOperation o = new AsyncOperation(type, d, parameter, flags);
        ex.enqueue(o);
        return o;
    }

    private AsyncOperation op(AsyncOperation.OperationType type, Object parameter) {
        return op(type, dao, parameter, 0);
    }

    /** Holds the worker in a first operation until the returned latch is counted down. */
    private CountDownLatch hold() {
        CountDownLatch gate = new CountDownLatch(1);
        op(TransactionRunnable, (Runnable) () -> {
            try {
                // The five-second bound lets the worker move on even if a test never counts the
                // latch down.
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        return gate;
    }

    @Test
    public void runsEachOperationOnTheWorkerAndTellsBothListeners() throws InterruptedException {
        List<AsyncOperation> heardMain = new ArrayList<>();
        // The main-thread listener is only delivered once the main looper is idled.
        ex.listener = heard::add;
        ex.listenerMainThread = heardMain::add;
        // a has no id, so Insert fills it through updateKeyAfterInsert; r carries only key 2, so
        // Refresh loads its name from the row.
        Item a = new Item(null, "a", 1), r = new Item(2L, null, 0);
        AsyncOperation[] ops = {
                op(Insert, a),
                op(InsertInTxIterable, List.of(new Item(null, "b", 2))),
                op(InsertInTxArray, new Item[]{new Item(null, "c", 3)}),
                op(InsertOrReplace, new Item(1L, "A", 1)),
                op(InsertOrReplaceInTxIterable, List.of(new Item(4L, "d", 4))),
                op(InsertOrReplaceInTxArray, new Item[]{new Item(5L, "e", 5)}),
                op(Update, new Item(2L, "B", 2)),
                op(UpdateInTxIterable, List.of(new Item(3L, "C", 3))),
                op(UpdateInTxArray, new Item[]{new Item(4L, "D", 4)}),
                op(Load, 1L), op(LoadAll, null), op(Count, null), op(Refresh, r),
                op(QueryList, Query.create(dao, "SELECT * FROM ITEM WHERE QTY>? ORDER BY _id", 3)),
                op(QueryUnique, Query.create(dao, "SELECT * FROM ITEM WHERE _id=?", 3)),
                op(Insert, new Item(1L, "dup", 0)),
                op(Delete, new Item(1L, null, 0)),
                op(DeleteInTxIterable, List.of(new Item(2L, null, 0))),
                op(DeleteInTxArray, new Item[]{new Item(3L, null, 0)}),
                op(DeleteByKey, 4L),
                op(TransactionRunnable, (Runnable) () -> dao.insert(new Item(null, "f", 6))),
                op(TransactionCallable, (Callable<String>) dao::rows),
                op(DeleteAll, null), op(Count, null)};
        // Without merge flags each operation runs on its own, in enqueue order.
        ex.waitForCompletion();
        assertTrue(ex.isCompleted());
        // Runs the queued main-thread listener calls.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ops), heard);
        assertEquals(List.of(ops), heardMain);
        // The table starts empty, so a gets key 1.
        assertEquals(Long.valueOf(1), a.id);
        assertEquals("A", ((Item) ops[9].result).name);
        StringBuilder all = new StringBuilder();
        for (Object o : (List<?>) ops[10].result) {
            all.append(((Item) o).name);
        }
        // By now A has replaced a at key 1, B, C and D have updated keys 2 to 4, and e came in at
        // key 5, so LoadAll in key order reads ABCDe and Count gives 5.
        assertEquals("ABCDe", all.toString());
        assertEquals(5L, ops[11].result);
        assertEquals("B", r.name);
        // QTY>3 matches D with 4 and e with 5, hence two rows.
        assertEquals(2, ((List<?>) ops[13].result).size());
        assertEquals("C", ((Item) ops[14].result).name);
        // Inserting key 1 again breaks the primary key; the failure is stored on that operation
        // and the queue carries on.
        assertTrue(ops[15].throwable instanceof SQLiteConstraintException);
        // Keys 1 to 4 are deleted by then, so only 5:e:5 remains and the runnable's f takes the
        // next rowid, 6.
        assertEquals("5:e:5,6:f:6", ops[21].result);
        assertEquals(0L, ops[23].result);
        for (AsyncOperation o : ops) {
            assertEquals(o == ops[15], o.isFailed());
            assertTrue(o.completed && o.timeStarted > 0 && o.timeCompleted >= o.timeStarted);
            // No operation carried FLAG_MERGE_TX, so none was merged.
            assertEquals(0, o.mergedOperationsCount);
        }
        // running is polled for up to five seconds because the worker may linger after its queue
        // empties; the Count that follows shows a new enqueue starts it again.
        for (int i = 0; i < 500 && ex.running; i++) {
            Thread.sleep(10);
        }
        assertFalse(ex.running);
        AsyncOperation again = op(Count, null);
        assertTrue(ex.waitForCompletion(5000));
        assertEquals(0L, again.result);
    }

    @Test
    public void mergesFlaggedOperationsOnOneDatabaseOnly() {
        ItemDao other = new ItemDao();
        // With the worker held, every operation below is queued before any of them runs.
        CountDownLatch gate = hold();
        // Three consecutive flagged operations on the same DAO run in one transaction, and each
        // reports mergedOperationsCount 3.
        AsyncOperation[] merged = {op(Insert, dao, new Item(null, "m", 1), FLAG_MERGE_TX),
                op(Insert, dao, new Item(null, "m", 2), FLAG_MERGE_TX), op(Count, dao, null, FLAG_MERGE_TX)};
        AsyncOperation plain = op(Insert, new Item(null, "p", 3));
        // The plain insert ends the group; x1 is flagged, but its neighbour x2 is on another
        // database, so neither merges.
        AsyncOperation x1 = op(Insert, dao, new Item(null, "x", 4), FLAG_MERGE_TX);
        AsyncOperation x2 = op(Insert, other, new Item(null, "y", 5), FLAG_MERGE_TX);
        gate.countDown();
        assertTrue(ex.waitForCompletion(5000));
        for (AsyncOperation o : merged) {
            assertEquals(3, o.mergedOperationsCount);
        }
        // Count inside the merged transaction sees the two inserts before it.
        assertEquals(2L, merged[2].result);
        assertEquals(0, plain.mergedOperationsCount + x1.mergedOperationsCount + x2.mergedOperationsCount);
        assertEquals("1:m:1,2:m:2,3:p:3,4:x:4", dao.rows());
        // The other DAO has its own database, so y gets key 1 there.
        assertEquals("1:y:5", other.rows());
    }

    @Test
    public void failedMergedTransactionRunsEachOperationAlone() {
        ex.listener = heard::add;
        CountDownLatch gate = hold();
        AsyncOperation ok = op(Insert, dao, new Item(7L, "ok", 1), FLAG_MERGE_TX);
        AsyncOperation dup = op(Insert, dao, new Item(7L, "dup", 2), FLAG_MERGE_TX);
        gate.countDown();
        assertTrue(ex.waitForCompletion(5000));
        assertFalse(ok.isFailed());
        assertTrue(dup.throwable instanceof SQLiteConstraintException);
        assertEquals(0, ok.mergedOperationsCount + dup.mergedOperationsCount);
        assertEquals("7:ok:1", dao.rows());
        // Entry 0 is hold's transaction; each retried operation is reported once, in order.
        assertEquals(List.of(ok, dup), heard.subList(1, 3));
        assertEquals(3, heard.size());
    }
}
