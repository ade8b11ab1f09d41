// Stand-in for the greenDAO-style ORM library: a DAO running its operations as SQL on one table; the subclass
// gives the table, its columns (first = key) and the mapping of a row read in column order.
package com.xiaomi.greendao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public abstract class AbstractDao<T, K> {
    private final SQLiteDatabase db;

    public AbstractDao(SQLiteDatabase db) {
        this.db = db;
    }

    public abstract String getTablename();

    public abstract Property[] getProperties();

    public abstract T readEntity(Cursor cursor);

    protected abstract void readEntity(Cursor cursor, T entity);

    protected abstract Object[] getValues(T entity);

    protected abstract void updateKeyAfterInsert(T entity, long rowId);

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public long insert(T entity) {
        return insert(entity, "INSERT INTO ");
    }

    public long insertOrReplace(T entity) {
        return insert(entity, "INSERT OR REPLACE INTO ");
    }

    public void insertInTx(Iterable<T> entities) {
        inTx(entities, this::insert);
    }

    public void insertInTx(T... entities) {
        insertInTx(Arrays.asList(entities));
    }

    public void insertOrReplaceInTx(Iterable<T> entities) {
        inTx(entities, this::insertOrReplace);
    }

    public void insertOrReplaceInTx(T... entities) {
        insertOrReplaceInTx(Arrays.asList(entities));
    }

    public void update(T entity) {
        Object[] values = getValues(entity);
        Object[] args = Arrays.copyOf(values, values.length + 1);
        args[values.length] = values[0];
        execute("UPDATE " + table() + " SET " + columns("=?,") + "=?" + keyWhere(), args, false);
    }

    public void updateInTx(Iterable<T> entities) {
        inTx(entities, this::update);
    }

    public void updateInTx(T... entities) {
        updateInTx(Arrays.asList(entities));
    }

    public void delete(T entity) {
        // A null key binds NULL, so the WHERE matches no row and nothing is deleted, where
        // greenDAO's delete throws DaoException for an entity without a key.
        execute("DELETE FROM " + table() + keyWhere(), new Object[]{getValues(entity)[0]}, false);
    }

    public void deleteByKey(K key) {
        // A null key likewise deletes nothing here, where greenDAO throws DaoException.
        execute("DELETE FROM " + table() + keyWhere(), new Object[]{key}, false);
    }

    public void deleteInTx(Iterable<T> entities) {
        inTx(entities, this::delete);
    }

    public void deleteInTx(T... entities) {
        deleteInTx(Arrays.asList(entities));
    }

    public void deleteAll() {
        execute("DELETE FROM " + table(), new Object[0], false);
    }

    public T load(K key) {
        // A null key throws NullPointerException from toString in queryByKey, where greenDAO's
        // load returns null.
        try (Cursor cursor = queryByKey(key)) {
            return cursor.moveToFirst() ? readEntity(cursor) : null;
        }
    }

    public List<T> loadAll() {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT " + columns(",") + " FROM " + table(), null)) {
            while (cursor.moveToNext()) {
                list.add(readEntity(cursor));
            }
        }
        return list;
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(db, table());
    }

    public void refresh(T entity) {
        try (Cursor cursor = queryByKey(getValues(entity)[0])) {
            if (!cursor.moveToFirst()) {
                throw new DaoException("Entity does not exist in the database anymore: " + entity);
            }
            readEntity(cursor, entity);
        }
    }

    private long insert(T entity, String verb) {
        String marks = "?" + ",?".repeat(getProperties().length - 1);
        long rowId = execute(verb + table() + " (" + columns(",") + ") VALUES (" + marks + ")", getValues(entity), true);
        updateKeyAfterInsert(entity, rowId);
        return rowId;
    }

    private Cursor queryByKey(Object key) {
        return db.rawQuery("SELECT " + columns(",") + " FROM " + table() + keyWhere(), new String[]{key.toString()});
    }

    private long execute(String sql, Object[] values, boolean insert) {
        try (SQLiteStatement statement = db.compileStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, values[i]);
            }
            return insert ? statement.executeInsert() : statement.executeUpdateDelete();
        }
    }

    private void inTx(Iterable<T> entities, Consumer<T> operation) {
        db.beginTransaction();
        try {
            for (T entity : entities) {
                operation.accept(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private String table() {
        return '"' + getTablename() + '"';
    }

    private String columns(String separator) {
        StringBuilder builder = new StringBuilder();
        for (Property property : getProperties()) {
            builder.append(builder.length() > 0 ? separator : "").append('"').append(property.columnName).append('"');
        }
        return builder.toString();
    }

    private String keyWhere() {
        return " WHERE \"" + getProperties()[0].columnName + "\"=?";
    }
}
