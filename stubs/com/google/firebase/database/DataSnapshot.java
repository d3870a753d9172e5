// Stand-in for Firebase Realtime Database: an unchanging copy of one node taken when it was delivered (see README).
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** Null when the node is absent; an object's public fields are filled from the node's children. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    /** Children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    private static Object convert(Object node, Class<?> type) {
        if (node == null) {
            return null;
        }
        if (type.isInstance(node)) {
            return DatabaseReference.copy(node);
        }
        if (node instanceof Number) {
            Number number = (Number) node;
            if (type == Long.class || type == long.class) {
                return number.longValue();
            }
            if (type == Integer.class || type == int.class) {
                return number.intValue();
            }
            if (type == Double.class || type == double.class) {
                return number.doubleValue();
            }
            if (type == Float.class || type == float.class) {
                return number.floatValue();
            }
        }
        if (type == boolean.class && node instanceof Boolean) {
            return node;
        }
        if (node instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java.")) {
            return toObject((Map<?, ?>) node, type);
        }
        // Firebase throws a DatabaseException here; this stub throws IllegalStateException
        // instead.
        throw new IllegalStateException("Failed to convert value of type " + node.getClass().getName()
                + " to " + type.getName());
    }

    private static Object toObject(Map<?, ?> node, Class<?> type) {
        try {
            Object object = type.getDeclaredConstructor().newInstance();
            // Only public, non-static, non-final fields are filled; Firebase's mapper also uses
            // setters, and throws DatabaseException rather than IllegalStateException when the
            // no-argument constructor is missing.
            for (Field field : type.getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && node.containsKey(field.getName())) {
                    field.set(object, convert(node.get(field.getName()), field.getType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Class " + type.getName() + " needs a public no-argument constructor", e);
        }
    }
}
