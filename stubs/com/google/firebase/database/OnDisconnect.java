// Stand-in for Firebase's onDisconnect: the value the server writes to a path when this client
// drops, kept apart from the tree's current values.
package com.google.firebase.database;

public class OnDisconnect {
    private final FirebaseDatabase database;
    private final String path;

    OnDisconnect(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public void setValue(Object value) {
        database.onDisconnectValues.put(path, value);
    }
}
