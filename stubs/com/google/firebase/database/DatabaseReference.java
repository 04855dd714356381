// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database client): a path in
// the in-memory tree kept by FirebaseDatabase. Writes apply at once and complete on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        StringBuilder b = new StringBuilder(path);
        // Keys are not validated; Firebase throws DatabaseException for keys containing . # $ [ or
        // ].
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) b.append(b.length() == 0 ? "" : "/").append(key);
        }
        return new DatabaseReference(b.toString());
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushId());
    }

    public String getKey() {
        return key();
    }

    public Task<Void> setValue(Object value) {
        return FirebaseDatabase.write(Collections.singletonMap(path, FirebaseDatabase.toTree(value)));
    }

    /** Sets each (relative path -> value) in one write; other children stay. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            // Overlapping paths are allowed here; Firebase rejects them.
            values.put(child(e.getKey()).path, FirebaseDatabase.toTree(e.getValue()));
        }
        return FirebaseDatabase.write(values);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
