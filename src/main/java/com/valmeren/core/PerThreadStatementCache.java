package com.valmeren.core;

import android.util.SparseArray;

import com.xiaomi.greendao.AbstractDao;

import java.lang.ref.WeakReference;

public abstract class PerThreadStatementCache<T, Q extends QueryStatement<T>> {
    public final SparseArray<WeakReference<Q>> cache;
    public final String[] parameters;
    public final String sql;
    public final AbstractDao<T, ?> dao;

    public Q reuse(Q reusable) {
        if (Thread.currentThread() == reusable.ownerThread) {
            System.arraycopy(parameters, 0, reusable.parameters, 0, parameters.length);
            return reusable;
        }
        return getForCurrentThread();
    }

    public Q getForCurrentThread() {
        int tid = android.os.Process.myTid();
        if (tid == 0) {
            long longId = Thread.currentThread().getId();
            if (longId < 0 || longId > Integer.MAX_VALUE) {
                throw new RuntimeException(StringDecryptor2.decrypt("") + longId);
            }
            tid = (int) longId;
        }

        synchronized (cache) {
            WeakReference<Q> statementRef = cache.get(tid);
            Q statement;
            if (statementRef != null) {
                statement = statementRef.get();
                if (statement == null) {
                    removeStaleEntries();
                    statement = create();
                    cache.put(tid, new WeakReference<Q>(statement));
                } else {
                    System.arraycopy(parameters, 0, statement.parameters, 0, parameters.length);
                }
            } else {
                removeStaleEntries();
                statement = create();
                cache.put(tid, new WeakReference<Q>(statement));
            }
            return statement;
        }
    }

    public void removeStaleEntries() {
        synchronized (cache) {
            for (int i = cache.size() - 1; i >= 0; i--) {
                boolean isStale = cache.valueAt(i).get() == null;
                if (isStale) {
                    int tid = cache.keyAt(i);
                    cache.remove(tid);
                }
            }
        }
    }

    public abstract Q create();

    public PerThreadStatementCache(AbstractDao<T, ?> dao, String sql, String[] parameters) {
        this.dao = dao;
        this.sql = sql;
        this.parameters = parameters;
        cache = new SparseArray<WeakReference<Q>>();
    }
}
