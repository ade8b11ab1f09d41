// Stand-in for the greenDAO-style ORM library: a piece of a WHERE clause with its bind values.
package com.xiaomi.greendao.query;

import com.xiaomi.greendao.Property;

import java.util.Collections;
import java.util.List;

public interface WhereCondition {

    void appendTo(StringBuilder builder, String tableAlias);

    void appendValuesTo(List<Object> values);

    class PropertyCondition implements WhereCondition {
        public final Property property;
        public final String op;
        public final Object[] values;

        public PropertyCondition(Property property, String op, Object... values) {
            this.property = property;
            this.op = op;
            this.values = values;
        }

        @Override
        public void appendTo(StringBuilder builder, String tableAlias) {
            if (tableAlias != null) {
                builder.append(tableAlias).append('.');
            }
            builder.append('"').append(property.columnName).append('"').append(op);
        }

        @Override
        public void appendValuesTo(List<Object> values) {
            // Values are added unchanged, while greenDAO's PropertyCondition turns Date values
            // into milliseconds and Boolean values into 1 or 0.
            Collections.addAll(values, this.values);
        }
    }

    class StringCondition implements WhereCondition {
        public final String string;
        public final Object[] values;

        public StringCondition(String string, Object... values) {
            this.string = string;
            this.values = values;
        }

        @Override
        public void appendTo(StringBuilder builder, String tableAlias) {
            builder.append(string);
        }

        @Override
        public void appendValuesTo(List<Object> values) {
            Collections.addAll(values, this.values);
        }
    }
}
