// Stand-in for Firebase Realtime Database: a path in the in-memory tree. Writes apply at once; their
// tasks and the read callbacks are delivered on the main looper (see README).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    /** Firebase's key order: keys that are 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    /** The whole database: leaves are String, Long, Double or Boolean; inner nodes are TreeMaps. */
    private static final TreeMap<String, Object> ROOT = new TreeMap<>(KEY_ORDER);

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Any characters are accepted here and only empty segments are dropped; Firebase rejects paths
     * containing '.', '#', '$', '[' or ']' with a DatabaseException.
     */
    public DatabaseReference child(String pathString) {
        String sub = normalize(pathString);
        return new DatabaseReference(path.isEmpty() ? sub : sub.isEmpty() ? path : path + "/" + sub);
    }

    /** Stores a String, number, Boolean, Map, List or an object's public fields; null removes the node. */
    public Task<Void> setValue(Object value) {
        Object converted = toTree(value);
        synchronized (ROOT) {
            write(converted);
        }
        return completed();
    }

    public Task<Void> removeValue() {
        synchronized (ROOT) {
            write(null);
        }
        return completed();
    }

    /** Posts one onDataChange with a copy of the node as it is when the callback runs. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
        new Handler(Looper.getMainLooper()).post(() -> {
            Object copy;
            synchronized (ROOT) {
                copy = copy(read());
            }
            listener.onDataChange(new DataSnapshot(key, copy));
        });
    }

    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String part : (path == null ? "" : path).split("/")) {
            if (!part.isEmpty()) {
                out.append(out.length() == 0 ? "" : "/").append(part);
            }
        }
        return out.toString();
    }

    private Object read() {
        Object node = ROOT;
        for (String part : segments()) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private void write(Object value) {
        List<String> parts = segments();
        if (parts.isEmpty()) {
            ROOT.clear();
            if (value instanceof Map) {
                ROOT.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<TreeMap<String, Object>> trail = new ArrayList<>();
        TreeMap<String, Object> node = ROOT;
        for (String part : parts.subList(0, parts.size() - 1)) {
            trail.add(node);
            Object next = node.get(part);
            if (!(next instanceof TreeMap)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>(KEY_ORDER);
                node.put(part, next);
            }
            node = (TreeMap<String, Object>) next;
        }
        String last = parts.get(parts.size() - 1);
        if (value != null) {
            node.put(last, value);
            return;
        }
        node.remove(last);
        for (int i = trail.size() - 1; i >= 0 && node.isEmpty(); i--) {
            trail.get(i).remove(parts.get(i));
            node = trail.get(i);
        }
    }

    private List<String> segments() {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** Converts a value to the tree's own types; null for nothing (empty maps included). */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        // Every other Number is truncated to a long here; Firebase accepts only int, long, float
        // and double and throws a DatabaseException for other number types such as BigDecimal.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Firebase rejects Characters with a DatabaseException and stores an enum's name(); this
        // stub stores toString(), which an enum may override.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are turned into strings here; Firebase rejects maps whose keys are not
                // strings.
                put(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                put(map, Integer.toString(i), list.get(i));
            }
        } else {
            // Only public fields are read; Firebase's mapper also reads public getters.
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    try {
                        put(map, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(TreeMap<String, Object> map, String key, Object value) {
        Object converted = toTree(value);
        if (converted != null) {
            map.put(key, converted);
        }
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            out.put(entry.getKey(), copy(entry.getValue()));
        }
        return out;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Task<Void> completed() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
        return source.getTask();
    }
}
