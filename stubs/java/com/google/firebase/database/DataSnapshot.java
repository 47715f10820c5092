/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase): getValue(Class)
 * fills a POJO through its public fields and setters, as Firebase does.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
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

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(converted(value, valueType));
    }

    private static Object converted(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        // In this stub any non-string value is turned into its text. Firebase's mapper instead
        // throws a DatabaseException when a non-string is read as a String.
        if (type == String.class) {
            return String.valueOf(value);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        }
        if (type == boolean.class) {
            return value;
        }
        if (!(value instanceof Map)) {
            // This stub throws IllegalArgumentException here and at the end of the method, where
            // Firebase throws DatabaseException.
            throw new IllegalArgumentException("Can't convert " + value + " to " + type);
        }
        try {
            Object bean = type.getConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String name = (String) entry.getKey();
                try {
                    Field field = type.getField(name);
                    field.set(bean, converted(entry.getValue(), field.getType()));
                } catch (NoSuchFieldException e) {
                    String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                    for (Method setter : type.getMethods()) {
                        if (setter.getName().equals(setterName) && setter.getParameterCount() == 1) {
                            setter.invoke(bean, converted(entry.getValue(), setter.getParameterTypes()[0]));
                        }
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't convert to " + type, e);
        }
    }
}
