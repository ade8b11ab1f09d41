/*
 * Supplies the executor and statement-cache tests with a working DAO. ItemDao maps Item to a table
 * ITEM with columns _id, NAME and QTY, in a fresh in-memory SQLite database per instance, so
 * separate DAOs never share rows. Cursor columns are read by position in that column order, and
 * rows renders the whole table as one string for short assertions.
 */
package com.valmeren.core;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.greendao.AbstractDao;
import com.xiaomi.greendao.Property;

/** A caller's entity DAO over its table ITEM in an in-memory database. */
class ItemDao extends AbstractDao<ItemDao.Item, Long> {
    static final Property ID = new Property("id", "_id");
    static final Property NAME = new Property("name", "NAME");
    static final Property QTY = new Property("qty", "QTY");

    static class Item {
        Long id;
        String name;
        int qty;

        Item(Long id, String name, int qty) {
            this.id = id;
            this.name = name;
            this.qty = qty;
        }
    }

    ItemDao() {
        // A null path gives an in-memory database, so each instance starts with an empty table.
        super(SQLiteDatabase.create(null));
        getDatabase().execSQL("CREATE TABLE ITEM (_id INTEGER PRIMARY KEY, NAME TEXT, QTY INTEGER)");
    }

    /** The rows as "id:name:qty" joined by ",", in key order. */
    String rows() {
        // group_concat gives NULL for an empty table, so ifnull turns that into ""; with rows it
        // joins them with ",".
        return DatabaseUtils.stringForQuery(getDatabase(),
                "SELECT ifnull(group_concat(r), '') FROM (SELECT _id||':'||NAME||':'||QTY r FROM ITEM ORDER BY _id)", null);
    }

    @Override
    public String getTablename() {
        return "ITEM";
    }

    @Override
    public Property[] getProperties() {
        return new Property[]{ID, NAME, QTY};
    }

    @Override
    public Item readEntity(Cursor c) {
        return new Item(c.getLong(0), c.getString(1), c.getInt(2));
    }

    /**
     * This overload leaves the id alone and fills only name and qty, which is how Refresh updates
     * an entity that has just its key.
     */
    @Override
    protected void readEntity(Cursor c, Item entity) {
        entity.name = c.getString(1);
        entity.qty = c.getInt(2);
    }

    @Override
    protected Object[] getValues(Item entity) {
        // Values must stay in the order of getProperties and the table's columns.
        return new Object[]{entity.id, entity.name, entity.qty};
    }

    @Override
    protected void updateKeyAfterInsert(Item entity, long rowId) {
        // Writes the generated rowid back, so an entity inserted with a null id gets its key, such
        // as 1 in an empty table.
        entity.id = rowId;
    }
}
