// Stand-in for firebase-firestore (not served): an in-memory database for the process (collection -> document id -> fields).
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Documents live only in memory, unlike Firestore, which keeps them on its servers and in a local
 * cache.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final Map<String, List<Runnable>> listeners = new HashMap<>();
    final Handler main = new Handler(Looper.getMainLooper());
    private long lastWrite;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null)
            instance = new FirebaseFirestore();
        return instance;
    }

    /** Drops every document and listener. */
    public static synchronized void clear() {
        instance = null;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized Map<String, Map<String, Object>> documents(String collection) {
        return collections.computeIfAbsent(collection, k -> new HashMap<>());
    }

    /** The listener hears no more once removed, not even of a write already made. */
    synchronized ListenerRegistration listen(String collection, Runnable listener) {
        List<Runnable> live = listeners.computeIfAbsent(collection, k -> new ArrayList<>());
        live.add(listener);
        main.post(listener);
        return () -> {
            synchronized (this) {
                live.remove(listener);
            }
            main.removeCallbacks(listener);
        };
    }

    /** set replaces the document, update merges into an existing one; live listeners of the collection hear of it. */
    @SuppressWarnings("unchecked")
    synchronized Task<Void> write(String collection, String id, Object data, boolean update) {
        Map<String, Object> old = documents(collection).get(id);
        if (update && old == null)
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + collection + "/" + id));
        // Server timestamps are the write time, strictly increasing so that writes keep their order.
        lastWrite = Math.max(System.currentTimeMillis(), lastWrite + 1);
        Map<String, Object> fields = update ? new LinkedHashMap<>(old) : new LinkedHashMap<>();
        // Keys are whole field names, so "a.b" makes one top-level field, where Firestore's update
        // reads a dotted key as a path into nested maps.
        fields.putAll((Map<String, Object>) store(data, new Date(lastWrite)));
        documents(collection).put(id, fields);
        for (Runnable listener : listeners.getOrDefault(collection, new ArrayList<>()))
            main.post(listener);
        return Tasks.forResult(null);
    }

    /** The stored form of a value: whole numbers as long, others as double, objects as maps of their fields. */
    static Object store(Object value, Date now) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Date)
            return value;
        // The marker becomes the write time at once, where Firestore's own snapshots show null
        // until the server sets the time.
        if (value instanceof FieldValue)
            return now;
        if (value instanceof Double || value instanceof Float)
            return ((Number) value).doubleValue();
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value instanceof CharSequence || value instanceof Enum)
            return value.toString();
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value)
                list.add(store(item, now));
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                map.put(String.valueOf(e.getKey()), store(e.getValue(), now));
            return map;
        }
        try {
            for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
                        f.setAccessible(true);
                        map.put(f.getName(), store(f.get(value), now));
                    }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return map;
    }
}
