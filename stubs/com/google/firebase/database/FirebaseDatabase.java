// Stand-in for the Firebase realtime database (not served): an in-memory tree of paths and
// values, with the values to write on disconnect kept apart.
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public final Map<String, Object> values = new ConcurrentHashMap<>();
    public final Map<String, Object> onDisconnectValues = new ConcurrentHashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
