// Small stand-in for the LitePal ORM (org.litepal), written for this project: the shared
// internals (database, table creation, field <-> column mapping) used by LitePal, FluentQuery
// and LitePalSupport. Not part of the library's public API.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class ModelTable {
    /**
     * The database name and version are fixed in this stub, whereas LitePal reads them from the
     * dbname and version entries of assets/litepal.xml.
     */
    private static final String DATABASE_NAME = "litepal.db";
    private static final int DATABASE_VERSION = 1;

    private static Context appContext;
    private static SQLiteOpenHelper helper;
    private static final Set<String> knownTables = new HashSet<>();

    private ModelTable() {
    }

    /** Keeps the application context; a new context drops the previous database handle. */
    static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (app == appContext && helper != null) {
            return;
        }
        if (helper != null) {
            helper.close();
        }
        appContext = app;
        helper = new SQLiteOpenHelper(app, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created lazily, one per model class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        knownTables.clear();
    }

    /** The writable database with the table of {@code modelClass} present. */
    public static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = tableName(modelClass);
        // In this stub a table is created the first time its class is used, and missing columns
        // are added by ALTER TABLE without any version change; LitePal instead creates the tables
        // of the classes listed under mapping in litepal.xml and changes them only when the
        // version there rises.
        if (!knownTables.contains(table)) {
            createTable(db, modelClass, table);
            knownTables.add(table);
        }
        return db;
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static void createTable(SQLiteDatabase db, Class<?> modelClass, String table) {
        List<Field> fields = columnFields(modelClass);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
        }
        sql.append(')');
        db.execSQL(sql.toString());
        // A table made by an older class version gets the fields it lacks.
        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.ROOT));
            }
        }
        for (Field field : fields) {
            if (!existing.contains(field.getName().toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + field.getName() + ' '
                        + sqlType(field.getType()));
            }
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /**
     * Fields of any other type, char among them, get no column in this stub; LitePal also maps
     * char fields, storing them as text.
     */
    private static boolean isSupported(Class<?> type) {
        return type == String.class || type == Date.class
                || type == int.class || type == long.class || type == short.class
                || type == Integer.class || type == Long.class || type == Short.class
                || type == double.class || type == float.class || type == Double.class || type == Float.class
                || type == boolean.class || type == Boolean.class;
    }

    /** The "id" field of the class or its superclasses up to LitePalSupport, or null. */
    public static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class;
                c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals("id") && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /** The mapped fields except id: declared, non-static, non-transient, superclass fields first. */
    public static List<Field> columnFields(Class<?> modelClass) {
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class;
                c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> fields = new ArrayList<>();
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || field.getName().equalsIgnoreCase("id") || !isSupported(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** Column values of all mapped fields except id. */
    public static ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(model.getClass())) {
                String name = field.getName();
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Date) {
                    values.put(name, ((Date) value).getTime());
                } else if (value instanceof Boolean) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(name, ((Number) value).doubleValue());
                } else {
                    values.put(name, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Sets the model's id field (long or int). */
    public static void setId(Object model, long id) {
        Field field = idField(model.getClass());
        if (field == null) {
            return;
        }
        try {
            Class<?> type = field.getType();
            if (type == long.class || type == Long.class) {
                field.set(model, id);
            } else if (type == int.class || type == Integer.class) {
                field.set(model, (int) id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the model's id field, 0 when absent or unset. */
    public static long getId(Object model) {
        Field field = idField(model.getClass());
        if (field == null) {
            return 0;
        }
        try {
            Object value = field.get(model);
            return value instanceof Number ? ((Number) value).longValue() : 0;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads every row of the cursor into new instances of the class. */
    static <T> List<T> readAll(Cursor cursor, Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columnFields(modelClass);
            Field idField = idField(modelClass);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                if (idField != null) {
                    setField(model, idField, cursor, cursor.getColumnIndex("id"));
                }
                for (Field field : fields) {
                    setField(model, field, cursor, cursor.getColumnIndex(field.getName()));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + modelClass.getName(), e);
        }
        return list;
    }

    private static void setField(Object model, Field field, Cursor cursor, int index)
            throws IllegalAccessException {
        if (index < 0) {
            return;
        }
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(model, null);
            }
            return;
        }
        if (type == String.class) {
            field.set(model, cursor.getString(index));
        } else if (type == Date.class) {
            field.set(model, new Date(cursor.getLong(index)));
        } else if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(model, cursor.getShort(index));
        } else if (type == double.class || type == Double.class) {
            field.set(model, cursor.getDouble(index));
        } else if (type == float.class || type == Float.class) {
            field.set(model, cursor.getFloat(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        }
    }

    /** Checks that the name is a column of the class's table and returns it. */
    static String checkColumn(Class<?> modelClass, String column) {
        if (column.equalsIgnoreCase("id")) {
            return "id";
        }
        for (Field field : columnFields(modelClass)) {
            if (field.getName().equalsIgnoreCase(column)) {
                return field.getName();
            }
        }
        throw new IllegalArgumentException("No column " + column + " in " + tableName(modelClass));
    }
}
