// Stand-in for Firebase Realtime Database (not served): DatabaseError, handed to onCancelled when the local file cannot be read.
package com.google.firebase.database;

public class DatabaseError {
    DatabaseError() {
    }
}
