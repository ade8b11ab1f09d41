// Stand-in for the greenDAO-style ORM library: one column of an entity's table.
package com.xiaomi.greendao;

public class Property {
    public final String name;
    public final String columnName;

    public Property(String name, String columnName) {
        this.name = name;
        this.columnName = columnName;
    }
}
