// Stand-in for the greenDAO-style ORM library: a SELECT of a DAO's rows (its columns in their order), one copy per thread.
package com.xiaomi.greendao.query;

import android.database.Cursor;

import com.valmeren.core.PerThreadStatementCache;
import com.valmeren.core.QueryStatement;
import com.xiaomi.greendao.AbstractDao;
import com.xiaomi.greendao.DaoException;

import java.util.ArrayList;
import java.util.List;

public class Query<T> extends QueryStatement<T> {
    private final QueryData<T> queryData;

    private Query(QueryData<T> queryData, String[] parameters) {
        super(parameters);
        this.queryData = queryData;
    }

    public static <T> Query<T> create(AbstractDao<T, ?> dao, String sql, Object... initialValues) {
        String[] parameters = new String[initialValues.length];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = initialValues[i] == null ? null : initialValues[i].toString();
        }
        return new QueryData<>(dao, sql, parameters).getForCurrentThread();
    }

    public Query<T> forCurrentThread() {
        return queryData.reuse(this);
    }

    public List<T> list() {
        List<T> list = new ArrayList<>();
        // This runs on any thread, while greenDAO's Query.list throws DaoException when called
        // outside the thread that owns the instance.
        try (Cursor cursor = queryData.dao.getDatabase().rawQuery(queryData.sql, parameters)) {
            while (cursor.moveToNext()) {
                list.add(queryData.dao.readEntity(cursor));
            }
        }
        return list;
    }

    public T unique() {
        List<T> list = list();
        if (list.size() > 1) {
            throw new DaoException("Expected unique result, but count was " + list.size());
        }
        return list.isEmpty() ? null : list.get(0);
    }

    private static final class QueryData<T> extends PerThreadStatementCache<T, Query<T>> {

        QueryData(AbstractDao<T, ?> dao, String sql, String[] parameters) {
            super(dao, sql, parameters);
        }

        @Override
        public Query<T> create() {
            return new Query<>(this, parameters.clone());
        }
    }
}
