// Stand-in for firebase-firestore (not served): the fields of one document at one moment, mapped onto objects by field name.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stored fields are read and copied onto objects by reflection; a number or boolean bound for a
 * String field becomes its text, where Firestore instead fails to deserialize it.
 */
public class DocumentSnapshot {
    private final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public String getString(String field) {
        return data == null ? null : (String) data.get(field);
    }

    public Boolean getBoolean(String field) {
        return data == null ? null : (Boolean) data.get(field);
    }

    /** Sets each field of a new T that has a stored value of the same name; null when the document does not exist. */
    public <T> T toObject(Class<T> type) {
        return data == null ? null : toObject(data, type);
    }

    private static <T> T toObject(Map<?, ?> fields, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && fields.get(f.getName()) != null) {
                        f.setAccessible(true);
                        f.set(object, convert(fields.get(f.getName()), f.getType(), f.getGenericType()));
                    }
            return object;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new RuntimeException("Could not deserialize object of type " + type.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type, Type generic) {
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class)
                return n.intValue();
            if (type == long.class || type == Long.class)
                return n.longValue();
            if (type == float.class || type == Float.class)
                return n.floatValue();
            if (type == double.class || type == Double.class)
                return n.doubleValue();
        }
        if (type == String.class && (value instanceof Number || value instanceof Boolean))
            return value.toString();
        if (value instanceof Map && !type.isInstance(value))
            return toObject((Map<?, ?>) value, type);
        if (value instanceof List && generic instanceof ParameterizedType) {
            Type item = ((ParameterizedType) generic).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>();
            for (Object v : (List<?>) value)
                list.add(v == null || !(item instanceof Class) ? v : convert(v, (Class<?>) item, item));
            return list;
        }
        return value;
    }
}
