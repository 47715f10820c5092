/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase). A value is
 * stored as Firebase maps it: a POJO by its public fields and getters, whole numbers as Long,
 * ServerValue.TIMESTAMP as the current time in milliseconds.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, Arrays.stream(path.split("/")).filter(key -> !key.isEmpty()).toArray(String[]::new), null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, String.join("/", this.path) + "/" + path);
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    public Task<Void> setValue(Object value) {
        database.set(path, stored(value));
        // In this stub the task is already complete when it is returned. In Firebase it completes
        // only once the server confirms the write.
        return Tasks.forResult(null);
    }

    private static Object stored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            return number.doubleValue() == number.longValue() ? (Object) number.longValue() : number.doubleValue();
        }
        if (ServerValue.TIMESTAMP.equals(value)) {
            // In this stub the marker is replaced at once by the device clock. Firebase leaves it
            // for the server to fill in with the server's own time.
            return System.currentTimeMillis();
        }
        Map<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putStored(node, String.valueOf(entry.getKey()), entry.getValue());
            }
            return node;
        }
        try {
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    putStored(node, field.getName(), field.get(value));
                }
            }
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                int start = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (start > 0 && name.length() > start && method.getParameterCount() == 0
                        && !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
                    String property = Character.toLowerCase(name.charAt(start)) + name.substring(start + 1);
                    if (!node.containsKey(property)) {
                        putStored(node, property, method.invoke(value));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not store " + value.getClass(), e);
        }
        return node;
    }

    private static void putStored(Map<String, Object> node, String key, Object value) {
        Object stored = stored(value);
        if (stored != null) {
            node.put(key, stored);
        }
    }
}
