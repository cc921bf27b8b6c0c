// Stand-in for Firebase Storage (not served): gs://<bucket>/<path> names the file <path> in the local folder
// given by the system property "firebase.storage.dir" (see FirebaseUI's FirebaseImageLoader stand-in).
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a gs:// URL: " + url);
        }
        int slash = url.indexOf('/', "gs://".length());
        return new StorageReference(slash < 0 ? "/" : url.substring(slash));
    }
}
