// Stand-in for Firebase Storage (not served): StorageReference, a path inside the bucket.
package com.google.firebase.storage;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
