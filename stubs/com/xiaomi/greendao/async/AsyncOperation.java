// Stand-in for the greenDAO-style ORM library: one database operation to run asynchronously.
package com.xiaomi.greendao.async;

import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.greendao.AbstractDao;

public class AsyncOperation {
    public static final int FLAG_MERGE_TX = 1;

    public enum OperationType {
        Insert, InsertInTxIterable, InsertInTxArray,
        InsertOrReplace, InsertOrReplaceInTxIterable, InsertOrReplaceInTxArray,
        Update, UpdateInTxIterable, UpdateInTxArray,
        Delete, DeleteInTxIterable, DeleteInTxArray, DeleteByKey, DeleteAll,
        TransactionRunnable, TransactionCallable,
        QueryList, QueryUnique, Load, LoadAll, Count, Refresh
    }

    public final OperationType type;
    public final AbstractDao dao;
    public final Object parameter;
    public final int flags;
    public volatile long timeStarted;
    public volatile long timeCompleted;
    public volatile boolean completed;
    public volatile Throwable throwable;
    public volatile Object result;
    public volatile int mergedOperationsCount;
    public int sequenceNumber;

    public AsyncOperation(OperationType type, AbstractDao dao, Object parameter, int flags) {
        this.type = type;
        this.dao = dao;
        this.parameter = parameter;
        this.flags = flags;
    }

    public SQLiteDatabase getDatabase() {
        return dao.getDatabase();
    }

    public boolean isFailed() {
        return throwable != null;
    }

    public boolean isMergeTx() {
        return (flags & FLAG_MERGE_TX) != 0;
    }

    public boolean isMergeableWith(AsyncOperation other) {
        return other != null && isMergeTx() && other.isMergeTx() && getDatabase() == other.getDatabase();
    }

    /**
     * This only sets the flag, while greenDAO's setCompleted also wakes threads waiting for
     * completion; those waiting methods are absent here.
     */
    public void setCompleted() {
        completed = true;
    }

    public void reset() {
        timeStarted = 0;
        timeCompleted = 0;
        completed = false;
        throwable = null;
        result = null;
        mergedOperationsCount = 0;
    }
}
