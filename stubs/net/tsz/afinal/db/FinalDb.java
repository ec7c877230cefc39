// Stand-in for afinal's FinalDb: stores beans in Android's SQLite, one table per bean class with a
// column per plain field (String, numbers, boolean); the field "id" is the row key (an int/long id
// is given by SQLite on save). Where texts are given by the caller; values this class adds are
// bound as parameters.
package net.tsz.afinal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {
    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
            long.class, Long.class, float.class, Float.class, double.class, Double.class, boolean.class, Boolean.class);
    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static FinalDb create(Context context, String dbName) {
        return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /**
     * On save this stub writes the row id that SQLite gives back into an int or long field named
     * id; afinal's save leaves the bean's id as it was, and only its saveBindId sets it.
     */
    public void save(Object entity) {
        Class<?> clazz = entity.getClass();
        Field id = idField(clazz);
        boolean autoId = id != null && isAutoId(id);
        long rowId = db.insert(table(clazz), null, values(entity, autoId ? id : null));
        if (autoId) {
            set(id, entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
        }
    }

    public void update(Object entity) {
        Class<?> clazz = entity.getClass();
        Field id = idField(clazz);
        db.update(table(clazz), values(entity, id), "id=?", new String[]{String.valueOf(get(id, entity))});
    }

    public void delete(Object entity) {
        Class<?> clazz = entity.getClass();
        db.delete(table(clazz), "id=?", new String[]{String.valueOf(get(idField(clazz), entity))});
    }

    /** A null where removes every row. */
    public void deleteByWhere(Class<?> clazz, String where) {
        db.delete(table(clazz), where, null);
    }

    /** A null where reads every row. */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        List<T> list = new ArrayList<T>();
        Cursor c = db.query(table(clazz), null, where, null, null, null, null);
        try {
            while (c.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field f : fields(clazz)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) set(f, entity, value(f.getType(), c.getString(i)));
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private static ContentValues values(Object entity, Field skip) {
        ContentValues values = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            if (f.equals(skip)) continue;
            Object v = get(f, entity);
            if (v instanceof Boolean) v = (Boolean) v ? 1 : 0;
            values.put(f.getName(), v == null ? null : v.toString());
        }
        return values;
    }

    private String table(Class<?> clazz) {
        String name = clazz.getName().replace('.', '_');
        if (tables.add(clazz)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (");
            String sep = "";
            for (Field f : fields(clazz)) {
                sql.append(sep).append('"').append(f.getName()).append('"');
                sql.append(isAutoId(f) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : isNumber(f.getType()) ? " NUMERIC" : " TEXT");
                sep = ",";
            }
            db.execSQL(sql.append(')').toString());
        }
        return "\"" + name + "\"";
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                if (!TYPES.contains(f.getType())) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Field idField(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals("id")) return f;
        }
        return null;
    }

    private static boolean isAutoId(Field f) {
        Class<?> t = f.getType();
        return f.getName().equals("id") && (t == int.class || t == Integer.class || t == long.class || t == Long.class);
    }

    private static boolean isNumber(Class<?> t) {
        return t != String.class && t != boolean.class && t != Boolean.class;
    }

    private static Object value(Class<?> t, String s) {
        if (t == String.class) return s;
        if (t == int.class || t == Integer.class) return Integer.valueOf(s);
        if (t == long.class || t == Long.class) return Long.valueOf(s);
        if (t == float.class || t == Float.class) return Float.valueOf(s);
        if (t == double.class || t == Double.class) return Double.valueOf(s);
        return "1".equals(s) || "true".equals(s);
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field f, Object entity, Object v) {
        try {
            f.set(entity, v);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
