// Small stand-in for the LitePal ORM (org.litepal), written for this project: a query built by
// LitePal.where(...), with order, find and sum.
package org.litepal;

import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    private final String whereClause;
    private final String[] whereArgs;
    private String orderBy;

    FluentQuery(String... conditions) {
        if (conditions == null || conditions.length == 0 || conditions[0] == null
                || conditions[0].trim().isEmpty()) {
            whereClause = null;
            whereArgs = null;
        } else {
            whereClause = conditions[0];
            whereArgs = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        }
    }

    /** SQL ORDER BY text, e.g. "id desc". */
    public FluentQuery order(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String table = ModelTable.tableName(modelClass);
        try (Cursor cursor = ModelTable.database(modelClass).query(table, null, whereClause, whereArgs,
                null, null, orderBy)) {
            return ModelTable.readAll(cursor, modelClass);
        }
    }

    /**
     * SQL SUM of the column over the matching rows, as String, Integer, Long, Double or Float
     * (boxed or primitive class). No rows gives the type's zero.
     */
    @SuppressWarnings("unchecked")
    public <T> T sum(Class<?> modelClass, String columnName, Class<T> columnType) {
        String column = ModelTable.checkColumn(modelClass, columnName);
        String sql = "SELECT SUM(" + column + ") FROM " + ModelTable.tableName(modelClass)
                + (whereClause != null ? " WHERE " + whereClause : "");
        try (Cursor cursor = ModelTable.database(modelClass).rawQuery(sql, whereArgs)) {
            boolean empty = !cursor.moveToFirst() || cursor.isNull(0);
            Object result;
            if (columnType == String.class) {
                result = empty ? "0" : cursor.getString(0);
            } else if (columnType == Integer.class || columnType == int.class) {
                result = empty ? 0 : cursor.getInt(0);
            } else if (columnType == Long.class || columnType == long.class) {
                result = empty ? 0L : cursor.getLong(0);
            } else if (columnType == Double.class || columnType == double.class) {
                result = empty ? 0.0 : cursor.getDouble(0);
            } else if (columnType == Float.class || columnType == float.class) {
                result = empty ? 0f : cursor.getFloat(0);
            } else {
                throw new IllegalArgumentException("Unsupported sum type " + columnType.getName());
            }
            return (T) result;
        }
    }
}
