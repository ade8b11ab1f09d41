package com.valmeren.core;

import com.xiaomi.greendao.AbstractDao;
import com.xiaomi.greendao.DaoException;
import com.xiaomi.greendao.Property;
import com.xiaomi.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class WhereConditionBuilder<T> {
    public final List<WhereCondition> conditions;
    public final String tablePrefix;
    public final AbstractDao<T, ?> dao;

    private void checkCondition(WhereCondition condition) {
        if (condition instanceof WhereCondition.PropertyCondition) {
            checkProperty(((WhereCondition.PropertyCondition) condition).property);
        }
    }

    public final void checkProperty(Property property) {
        if (dao != null) {
            boolean propertyFound = false;
            Property[] properties = dao.getProperties();
            for (Property daoProperty : properties) {
                if (property == daoProperty) {
                    propertyFound = true;
                    break;
                }
            }
            if (!propertyFound) {
                throw new DaoException(StringDecryptor2.decrypt("") + property.name + StringDecryptor2.decrypt("") + dao);
            }
        }
    }

    private void appendCondition(StringBuilder builder, List<Object> values, WhereCondition condition) {
        checkCondition(condition);
        condition.appendTo(builder, tablePrefix);
        condition.appendValuesTo(values);
    }

    public final WhereCondition combine(String combineOp, WhereCondition firstCondition, WhereCondition secondCondition, WhereCondition... conditions) {
        StringBuilder builder = new StringBuilder(StringDecryptor2.decrypt(""));
        List<Object> values = new ArrayList<>();
        appendCondition(builder, values, firstCondition);
        builder.append(combineOp);
        appendCondition(builder, values, secondCondition);
        for (WhereCondition condition : conditions) {
            builder.append(combineOp);
            appendCondition(builder, values, condition);
        }

        builder.append(')');
        return new WhereCondition.StringCondition(builder.toString(), values.toArray());
    }

    public final void add(WhereCondition condition, WhereCondition... conditions) {
        checkCondition(condition);
        this.conditions.add(condition);
        for (WhereCondition c : conditions) {
            checkCondition(c);
            this.conditions.add(c);
        }
    }

    public final void appendConditions(StringBuilder builder, String tablePrefix, List<Object> values) {
        ListIterator<WhereCondition> it = conditions.listIterator();
        while (it.hasNext()) {
            if (it.hasPrevious()) {
                builder.append(StringDecryptor2.decrypt(""));
            }
            WhereCondition condition = it.next();
            condition.appendTo(builder, tablePrefix);
            condition.appendValuesTo(values);
        }
    }

    public final boolean isEmpty() {
        return conditions.isEmpty();
    }

    public WhereConditionBuilder(AbstractDao<T, ?> dao, String tablePrefix) {
        this.dao = dao;
        this.tablePrefix = tablePrefix;
        conditions = new ArrayList<WhereCondition>();
    }
}
