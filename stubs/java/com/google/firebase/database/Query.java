/*
 * Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase): orderByChild with
 * equalTo, single reads and followed reads.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final String[] path;
    private final String orderBy;
    private final Object equalTo;

    Query(FirebaseDatabase database, String[] path, String orderBy, Object equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public Query equalTo(boolean value) {
        return new Query(database, path, orderBy, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(this, listener, false);
    }

    /** Calls the listener with the query's children now and after each change under it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.follow(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unfollow(listener);
    }

    DataSnapshot snapshot() {
        Object value = database.get(path);
        if (orderBy != null && value instanceof Map) {
            // Children with an equal child value keep their key order.
            Map<String, Object> matching = new TreeMap<>();
            // Keys sort as plain strings in this stub, whereas Firebase puts keys that parse as
            // 32-bit integers first, in numeric order.
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                if (child.getValue() instanceof Map && equalTo.equals(((Map<?, ?>) child.getValue()).get(orderBy))) {
                    matching.put((String) child.getKey(), child.getValue());
                }
            }
            value = matching.isEmpty() ? null : matching;
        }
        return new DataSnapshot(path.length == 0 ? null : path[path.length - 1], value);
    }
}
