package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bmob cloud SDK (sign-in and cloud data service, not served by any registry).
 * The "cloud" lives in this process: tables of JSON rows, filled at initialize from the data file
 * stubs/resources/bmob-rows.json, plus the users that sign up. Answers arrive on the main thread,
 * as the SDK's do.
 */
public class Bmob {
    static final Map<String, List<JSONObject>> tables = new HashMap<>();
    /** The signed-in user as the app caches it, and the user whose session the cloud still knows. */
    static JSONObject currentUser;
    static String session;
    static final Map<String, String> smsCodes = new HashMap<>();
    private static int nextId = 1;

    public static void initialize(Context context, String appKey) {
        tables.clear();
        smsCodes.clear();
        currentUser = null;
        session = null;
        try (InputStream in = Bmob.class.getClassLoader().getResourceAsStream("bmob-rows.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            JSONObject data = new JSONObject(out.toString("UTF-8"));
            for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
                String table = it.next();
                JSONArray rows = data.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) rows(table).add(rows.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("bmob-rows.json unreadable", e);
        }
    }

    /** The live rows of a table; the data file fills them, and tests may change them. */
    public static List<JSONObject> rows(String table) {
        List<JSONObject> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(table, rows);
        }
        return rows;
    }

    /** Ends the signed-in user's session in the cloud while the app still holds the user, as a timed-out session does. */
    public static void expireSession() {
        session = null;
    }

    static String tableOf(Class<?> type) {
        return BmobUser.class.isAssignableFrom(type) ? "_User" : type.getSimpleName();
    }

    static synchronized String newObjectId() {
        return String.format("obj%05d", nextId++);
    }

    static JSONObject find(String table, String field, Object value) {
        for (JSONObject row : rows(table)) {
            if (String.valueOf(value).equals(row.opt(field) == null ? null : String.valueOf(row.opt(field)))) return row;
        }
        return null;
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** The non-null fields of an object, by name. */
    static JSONObject toRow(Object object) {
        JSONObject row = new JSONObject();
        try {
            for (Class<?> c = object.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    Object v = f.get(object);
                    if (v != null) row.put(f.getName(), v);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    static <T> T fromRow(JSONObject row, Class<T> type) {
        try {
            T object = type.newInstance();
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || !row.has(f.getName())) continue;
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    if (t == int.class || t == Integer.class) f.set(object, row.getInt(f.getName()));
                    else if (t == long.class || t == Long.class) f.set(object, row.getLong(f.getName()));
                    else if (t == boolean.class || t == Boolean.class) f.set(object, row.getBoolean(f.getName()));
                    else f.set(object, row.getString(f.getName()));
                }
            }
            return object;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The class T of a listener written as an anonymous subclass of SomeListener&lt;T&gt;. */
    static Class<?> typeArgument(Object listener) {
        java.lang.reflect.Type type = listener.getClass().getGenericSuperclass();
        return (Class<?>) ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments()[0];
    }
}
