// Stand-in for a Firebase database reference: one path of the in-memory tree.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public void setValue(Object value) {
        database.values.put(path, value);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(database, path);
    }
}
