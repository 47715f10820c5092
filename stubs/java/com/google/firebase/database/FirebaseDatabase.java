/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served
 * here): the client and, in memory, the server's part. One tree per process, started from
 * firebase-database.json in stubs/data; only the members that the app calls.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> root;
    /** Each pair is a followed query and its listener. */
    private final List<Object[]> followers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastPushTime;

    private FirebaseDatabase(Map<String, Object> root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            try (InputStream in = FirebaseDatabase.class.getClassLoader().getResourceAsStream("firebase-database.json")) {
                instance = new FirebaseDatabase(toTree(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
            } catch (Exception e) {
                throw new IllegalStateException("firebase-database.json could not be read", e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    private static Map<String, Object> toTree(JSONObject json) throws JSONException {
        Map<String, Object> node = new TreeMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            node.put(key, value instanceof JSONObject ? toTree((JSONObject) value)
                    : value instanceof Integer ? Long.valueOf((Integer) value) : value);
        }
        return node;
    }

    synchronized Object get(String[] path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    synchronized void set(String[] path, Object value) {
        Map<String, Object> node = root;
        for (int i = 0; i < path.length - 1; i++) {
            Object child = node.get(path[i]);
            if (!(child instanceof Map)) {
                child = new TreeMap<String, Object>();
                node.put(path[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (value == null) {
            node.remove(path[path.length - 1]);
        } else {
            node.put(path[path.length - 1], value);
        }
        for (Object[] follower : new ArrayList<>(followers)) {
            String[] followed = ((Query) follower[0]).path;
            if (startsWith(path, followed) || startsWith(followed, path)) {
                deliver((Query) follower[0], (ValueEventListener) follower[1], true);
            }
        }
    }

    /** Push keys are unique and sort in the order they were made. */
    synchronized String nextPushKey() {
        lastPushTime = Math.max(lastPushTime + 1, System.currentTimeMillis() * 1000);
        // Keys in this stub are a dash and nineteen digits. Firebase push IDs are twenty
        // characters that encode the time followed by random characters.
        return String.format("-%019d", lastPushTime);
    }

    synchronized void follow(Query query, ValueEventListener listener) {
        followers.add(new Object[]{query, listener});
        deliver(query, listener, true);
    }

    synchronized void unfollow(ValueEventListener listener) {
        // This stub drops the listener from every query it follows. Firebase's removeEventListener
        // drops it only from the query it is called on.
        followers.removeIf(follower -> follower[1] == listener);
    }

    /** Listeners are called on the main thread, as the real client calls them. */
    void deliver(Query query, ValueEventListener listener, boolean followed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (followed && followers.stream().noneMatch(follower -> follower[1] == listener)) {
                        return;
                    }
                }
                listener.onDataChange(query.snapshot());
            }
        });
    }

    private static boolean startsWith(String[] path, String[] prefix) {
        if (prefix.length > path.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (!prefix[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }
}
