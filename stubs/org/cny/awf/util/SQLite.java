/*
 * Stand-in for org.cny.awf.util.SQLite of the outside library "awf" (org.cny.awf), which no
 * package registry serves. Written from this app's callers only; it hands on to
 * android.database.sqlite.
 */
package org.cny.awf.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One SQLite database of the app with queries that map rows to objects.
 * <p>
 * Row mapping (rawQuery, rawQueryOne): a new T is made with its no-argument constructor, and each
 * column goes to the non-static field of T (or of its superclasses) of the same name; with
 * ignoreCase the names are compared ignoring case (column ID_G fills field id_g). Fields of type
 * String, int, long, short, float, double, boolean (0 is false), byte[] and String[] (the column
 * text split at ',') are filled; columns without a field are skipped.
 */
public class SQLite {
    private final SQLiteDatabase db;

    protected SQLite(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens (or creates) the database name of the app. When it has no table checkTable yet, the
     * statements of sql (separated by ';') are run in one transaction to set it up.
     */
    public static SQLite loadDb(Context ctx, String name, String checkTable, String sql) {
        SQLiteDatabase db = ctx.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{checkTable});
        boolean exists;
        try {
            exists = c.moveToFirst();
        } finally {
            c.close();
        }
        if (!exists && sql != null) {
            db.beginTransaction();
            try {
                for (String s : sql.split(";")) {
                    if (!s.trim().isEmpty()) {
                        db.execSQL(s);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return new SQLite(db);
    }

    public SQLiteDatabase Db() {
        return db;
    }

    public void exec(String sql, Object... args) {
        db.execSQL(sql, args == null ? new Object[0] : args);
    }

    public <T> List<T> rawQuery(String sql, Class<T> cls, boolean ignoreCase) {
        return rawQuery(sql, null, cls, ignoreCase);
    }

    public <T> List<T> rawQuery(String sql, String[] args, Class<T> cls, boolean ignoreCase) {
        Cursor c = db.rawQuery(sql, args);
        try {
            List<T> rows = new ArrayList<T>();
            Field[] fields = columnFields(c, cls, ignoreCase);
            while (c.moveToNext()) {
                rows.add(toObject(c, cls, fields));
            }
            return rows;
        } finally {
            c.close();
        }
    }

    /**
     * The first row, or null when there is none.
     */
    public <T> T rawQueryOne(String sql, String[] args, Class<T> cls, boolean ignoreCase) {
        Cursor c = db.rawQuery(sql, args);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return toObject(c, cls, columnFields(c, cls, ignoreCase));
        } finally {
            c.close();
        }
    }

    /**
     * The first column of every row as text.
     */
    public List<String> stringQuery(String sql, String[] args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            List<String> rows = new ArrayList<String>();
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
            return rows;
        } finally {
            c.close();
        }
    }

    public void close() {
        db.close();
    }

    private static Field[] columnFields(Cursor c, Class<?> cls, boolean ignoreCase) {
        Map<String, Field> byName = new HashMap<String, Field>();
        for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                String n = ignoreCase ? f.getName().toLowerCase(Locale.US) : f.getName();
                if (!byName.containsKey(n)) {
                    f.setAccessible(true);
                    byName.put(n, f);
                }
            }
        }
        String[] cols = c.getColumnNames();
        Field[] fields = new Field[cols.length];
        for (int i = 0; i < cols.length; i++) {
            fields[i] = byName.get(ignoreCase ? cols[i].toLowerCase(Locale.US) : cols[i]);
        }
        return fields;
    }

    private static <T> T toObject(Cursor c, Class<T> cls, Field[] fields) {
        try {
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            T o = ctor.newInstance();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                if (f == null || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(o, c.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(o, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(o, c.getLong(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(o, c.getShort(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(o, c.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(o, c.getDouble(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(o, c.getInt(i) != 0);
                } else if (t == byte[].class) {
                    f.set(o, c.getType(i) == Cursor.FIELD_TYPE_BLOB ? c.getBlob(i)
                            : c.getString(i).getBytes("UTF-8"));
                } else if (t == String[].class) {
                    String s = c.getString(i);
                    f.set(o, s.isEmpty() ? new String[0] : s.split(","));
                }
            }
            return o;
        } catch (Exception e) {
            throw new IllegalStateException("cannot map a row to " + cls.getName(), e);
        }
    }
}
