// Stand-in for Firebase Realtime Database (not served): DatabaseReference, a path in the local database.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(this.path + "/" + path);
    }
}
