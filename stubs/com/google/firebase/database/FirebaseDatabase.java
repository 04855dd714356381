// Stand-in for the Firebase Realtime Database client (com.google.firebase.database.FirebaseDatabase):
// no server, one in-memory JSON tree per process. A write is applied to the tree at once; the listener
// events it causes, then its Task completion, are posted to the Android main looper like the real client.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    // Maps and collections by hand: Gson's own adapters need a constructor of the runtime class, which JDK-private
    // ones (singletonMap, emptyList ...) don't open.
    static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(Map.class, (JsonSerializer<Map<?, ?>>) (map, type, c) -> {
                JsonObject o = new JsonObject();
                for (Map.Entry<?, ?> e : map.entrySet()) o.add(String.valueOf(e.getKey()), c.serialize(e.getValue()));
                return o;
            })
            .registerTypeHierarchyAdapter(Collection.class, (JsonSerializer<Collection<?>>) (list, type, c) -> {
                JsonArray a = new JsonArray();
                for (Object v : list) a.add(c.serialize(v));
                return a;
            })
            .create();
    /**
     * Listeners are never removed here, whereas Firebase offers removeEventListener.
     */
    private static final List<Object[]> LISTENERS = new ArrayList<>(); // {Query, ValueEventListener}
    // Map nodes are TreeMaps (children by key) that never change once in the tree: a write copies its path.
    private static Object root;
    private static long lastTime, counter;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        // Only the root reference; Firebase also offers getReference(path) and
        // getReferenceFromUrl.
        return new DatabaseReference("");
    }

    static Object at(Object node, String path) {
        for (String key : path.split("/")) {
            // Paths never descend into List nodes, so child "0" of an array reads null; Firebase
            // stores arrays as index-keyed children.
            if (!key.isEmpty()) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    static synchronized Object get(String path) {
        return at(root, path);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static synchronized void listen(Query query, ValueEventListener listener, boolean keep) {
        if (keep) LISTENERS.add(new Object[]{query, listener});
        DataSnapshot snapshot = new DataSnapshot(query.key(), query.data());
        post(() -> listener.onDataChange(snapshot));
    }

    /** Applies every path -> tree value (null removes) together, raises the listeners whose data changed, then completes. */
    static synchronized Task<Void> write(Map<String, Object> values) {
        List<Object> before = new ArrayList<>();
        for (Object[] l : LISTENERS) before.add(((Query) l[0]).data());
        for (Map.Entry<String, Object> e : values.entrySet()) {
            root = put(root, e.getKey().isEmpty() ? new String[0] : e.getKey().split("/"), 0, e.getValue());
        }
        for (int i = 0; i < LISTENERS.size(); i++) {
            Query query = (Query) LISTENERS.get(i)[0];
            ValueEventListener listener = (ValueEventListener) LISTENERS.get(i)[1];
            Object now = query.data();
            if (!Objects.equals(before.get(i), now)) {
                DataSnapshot snapshot = new DataSnapshot(query.key(), now);
                post(() -> listener.onDataChange(snapshot));
            }
        }
        // The write always succeeds here; Firebase can fail it, for example when security rules
        // deny it.
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        post(() -> done.setResult(null));
        return done.getTask();
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        if (value == null && !(node instanceof Map)) return node;
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) map.remove(keys[i]); else map.put(keys[i], child);
        return map.isEmpty() ? null : map;
    }

    /** A bean, Map, String, Number or Boolean as a tree of TreeMap / List / String / Boolean / Long / Double; empty maps drop out. */
    static Object toTree(Object value) {
        // Beans go through Gson's field rules, not Firebase's getter-based mapping, so getters,
        // @Exclude and @PropertyName are not consulted.
        return value == null ? null : tree(GSON.toJsonTree(value));
    }

    private static Object tree(JsonElement e) {
        if (e.isJsonObject()) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                Object v = tree(c.getValue());
                if (v != null) map.put(c.getKey(), v);
            }
            return map.isEmpty() ? null : map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement c : e.getAsJsonArray()) list.add(tree(c));
            return list.isEmpty() ? null : list;
        }
        if (e.isJsonNull()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (!p.isNumber()) return p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString();
        BigDecimal n = p.getAsBigDecimal();
        try {
            return n.longValueExact();
        } catch (ArithmeticException notIntegral) {
            return n.doubleValue();
        }
    }

    /** A fresh copy for the app to keep: maps in child order. */
    static Object copy(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object v : (List<?>) value) list.add(copy(v));
            return list;
        }
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
        return map;
    }

    /** 8 characters of time, then 12 of a counter: keys sort in creation order. */
    static synchronized String pushId() {
        lastTime = Math.max(lastTime, System.currentTimeMillis());
        long time = lastTime, n = ++counter;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--, time >>>= 6) id[i] = PUSH_CHARS.charAt((int) (time & 63));
        // The last 12 characters come from a per-process counter, whereas Firebase fills them with
        // random characters.
        for (int i = 19; i >= 8; i--, n >>>= 6) id[i] = PUSH_CHARS.charAt((int) (n & 63));
        return new String(id);
    }
}
