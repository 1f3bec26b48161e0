// Small stand-in for the LitePal ORM (org.litepal), written for this project: static entry
// points on Android's own SQLite (database file "litepal.db", one table per model class).
package org.litepal;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

public final class LitePal {
    private LitePal() {
    }

    /** Called once by the Application; keeps the application context. */
    public static void initialize(Context context) {
        ModelTable.init(context);
    }

    /** conditions[0] is the where clause with ? marks, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    /** The row with that id, or null. */
    public static <T> T find(Class<T> modelClass, long id) {
        String table = ModelTable.tableName(modelClass);
        try (Cursor cursor = ModelTable.database(modelClass).query(table, null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            List<T> list = ModelTable.readAll(cursor, modelClass);
            return list.isEmpty() ? null : list.get(0);
        }
    }

    /** Deletes the row with that id; returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        return ModelTable.database(modelClass).delete(ModelTable.tableName(modelClass), "id = ?",
                new String[]{String.valueOf(id)});
    }
}
