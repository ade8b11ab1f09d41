package com.valmeren.core;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.greendao.DaoException;
import com.xiaomi.greendao.DaoLog;
import com.xiaomi.greendao.async.AsyncOperation;
import com.xiaomi.greendao.async.AsyncOperationListener;
import com.xiaomi.greendao.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** <p>Asynchronously executes {@link AsyncOperation}s in a single separate thread.
 * The thread is quit as soon as all operations have been processed,
 * and started again when new operations come in.
 */
public final class AsyncOperationExecutor implements Handler.Callback, Runnable {
    public static ExecutorService executor = Executors.newCachedThreadPool();
    public final BlockingQueue<AsyncOperation> queue;
    public int sequenceCounter;
    public volatile boolean running;
    public int enqueuedCount;
    public int completedCount;
    public Handler handler;
    public volatile AsyncOperationListener listener;
    public volatile AsyncOperationListener listenerMainThread;
    public volatile int maxMergeDelay = 50;
    public volatile int maxMergedOperations = 50;
    public AsyncOperationExecutor() {

        queue = new LinkedBlockingQueue<AsyncOperation>();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (listenerMainThread != null) {
            listenerMainThread.onAsyncOperationCompleted((AsyncOperation) msg.obj);
        }
        return false;
    }

    @Override
    public final void run() {
        try {
            while (true) {
                AsyncOperation operation = queue.poll(1, TimeUnit.SECONDS);
                if (operation == null) {
                    // Check again, this time in synchronized
                    synchronized (this) {
                        operation = queue.poll();
                        if (operation == null) {
                            running = false;
                            return;
                        }
                    }
                }
                if (operation.isMergeTx()) {
                    AsyncOperation nextOperation = queue.poll(maxMergeDelay, TimeUnit.MILLISECONDS);
                    if (nextOperation != null) {
                        if (operation.isMergeableWith(nextOperation)) {
                            List<AsyncOperation> mergedOps = new ArrayList<AsyncOperation>();
                            mergedOps.add(operation);
                            mergedOps.add(nextOperation);
                            SQLiteDatabase db = operation.getDatabase();
                            boolean success = false;
                            db.beginTransaction();
                            try {
                                for (int i = 0; i < mergedOps.size(); i++) {
                                    AsyncOperation mergedOp = mergedOps.get(i);
                                    executeOperation(mergedOp);
                                    if (mergedOp.isFailed()) {
                                        break;
                                    }
                                    if (i == mergedOps.size() - 1) {
                                        AsyncOperation peekedOp = queue.peek();
                                        if (i < maxMergedOperations && mergedOp.isMergeableWith(peekedOp)) {
                                            // Pull the next mergeable operation into the tx
                                            AsyncOperation removedOp = queue.remove();
                                            if (removedOp != peekedOp) {
                                                throw new DaoException(StringDecoder.decode(""));
                                            }
                                            mergedOps.add(removedOp);
                                        } else {
                                            db.setTransactionSuccessful();
                                            success = true;
                                        }
                                    }
                                }
                            } catch (Throwable thrown) {
                                try {
                                    db.endTransaction();
                                } catch (RuntimeException e) {
                                    DaoLog.i(StringDecoder.decode("") + success, e);
                                }
                                throw thrown;
                            }
                            try {
                                db.endTransaction();
                            } catch (RuntimeException e) {
                                DaoLog.i(StringDecoder.decode("") + success, e);
                                success = false;
                            }
                            if (success) {
                                int mergeCount = mergedOps.size();
                                for (AsyncOperation asyncOperation : mergedOps) {
                                    asyncOperation.mergedOperationsCount = mergeCount;
                                    complete(asyncOperation);
                                }
                            } else {
                                DaoLog.i(StringDecoder.decode(""));
                                for (AsyncOperation asyncOperation : mergedOps) {
                                    asyncOperation.reset();
                                    runOperation(asyncOperation);
                                }
                            }
                        } else {
                            runOperation(operation);
                            runOperation(nextOperation);
                        }
                    } else {
                        runOperation(operation);
                    }
                } else {
                    runOperation(operation);
                }
            }
        } catch (InterruptedException e) {
            DaoLog.w(Thread.currentThread().getName() + StringDecoder.decode(""), e);
        } finally {
            running = false;
        }
    }

    private void runOperation(AsyncOperation operation) {
        executeOperation(operation);
        complete(operation);
    }

    private static void executeOperation(AsyncOperation operation) {
        operation.timeStarted = System.currentTimeMillis();
        try {
            switch (operation.type) {
                case Insert:
                    operation.dao.insert(operation.parameter);
                    break;
                case InsertInTxIterable:
                    operation.dao.insertInTx((Iterable<?>) operation.parameter);
                    break;
                case InsertInTxArray:
                    operation.dao.insertInTx((Object[]) operation.parameter);
                    break;
                case InsertOrReplace:
                    operation.dao.insertOrReplace(operation.parameter);
                    break;
                case InsertOrReplaceInTxIterable:
                    operation.dao.insertOrReplaceInTx((Iterable<?>) operation.parameter);
                    break;
                case InsertOrReplaceInTxArray:
                    operation.dao.insertOrReplaceInTx((Object[]) operation.parameter);
                    break;
                case Update:
                    operation.dao.update(operation.parameter);
                    break;
                case UpdateInTxIterable:
                    operation.dao.updateInTx((Iterable<?>) operation.parameter);
                    break;
                case UpdateInTxArray:
                    operation.dao.updateInTx((Object[]) operation.parameter);
                    break;
                case Delete:
                    operation.dao.delete(operation.parameter);
                    break;
                case DeleteInTxIterable:
                    operation.dao.deleteInTx((Iterable<?>) operation.parameter);
                    break;
                case DeleteInTxArray:
                    operation.dao.deleteInTx((Object[]) operation.parameter);
                    break;
                case DeleteByKey:
                    operation.dao.deleteByKey(operation.parameter);
                    break;
                case DeleteAll:
                    operation.dao.deleteAll();
                    break;
                case TransactionRunnable: {
                    SQLiteDatabase db = operation.getDatabase();
                    db.beginTransaction();
                    try {
                        ((Runnable) operation.parameter).run();
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    break;
                }
                case TransactionCallable: {
                    SQLiteDatabase db = operation.getDatabase();
                    db.beginTransaction();
                    try {
                        operation.result = ((Callable<?>) operation.parameter).call();
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    break;
                }
                case QueryList:
                    Query<?> query = (Query<?>) operation.parameter;
                    operation.result = query.forCurrentThread().list();
                    break;
                case QueryUnique:
                    query = (Query<?>) operation.parameter;
                    operation.result = query.forCurrentThread().unique();
                    break;
                case Load:
                    operation.result = operation.dao.load(operation.parameter);
                    break;
                case LoadAll:
                    operation.result = operation.dao.loadAll();
                    break;
                case Count:
                    operation.result = operation.dao.count();
                    break;
                case Refresh:
                    operation.dao.refresh(operation.parameter);
                    break;
                default:
                    throw new DaoException(StringDecoder.decode("") + operation.type);
            }
        } catch (Throwable th) {
            operation.throwable = th;
        }
        operation.timeCompleted = System.currentTimeMillis();
    }

    private void complete(AsyncOperation operation) {
        operation.setCompleted();
        if (listener != null) {
            listener.onAsyncOperationCompleted(operation);
        }
        if (listenerMainThread != null) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper(), this);
            }
            Message msg = handler.obtainMessage(1, operation);
            handler.sendMessage(msg);
        }
        synchronized (this) {
            completedCount++;
            if (completedCount == enqueuedCount) {
                notifyAll();
            }
        }
    }

    public final void enqueue(AsyncOperation operation) {
        synchronized (this) {
            operation.sequenceNumber = ++sequenceCounter;
            queue.add(operation);
            enqueuedCount++;
            if (!running) {
                running = true;
                executor.execute(this);
            }
        }
    }

    public final boolean isCompleted() {
        synchronized (this) {
            return enqueuedCount == completedCount;
        }
    }

    public final synchronized boolean waitForCompletion(int maxMillis) {
        if (!isCompleted()) {
            try {
                wait(maxMillis);
            } catch (InterruptedException e) {
                throw new DaoException(StringDecoder.decode(""), e);
            }
        }
        return isCompleted();
    }

    public final void waitForCompletion() {
        synchronized (this) {
            while (!isCompleted()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new DaoException(StringDecoder.decode(""), e);
                }
            }
        }
    }

}
