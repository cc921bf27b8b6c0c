// Stand-in for Firebase Realtime Database (not served): Query, a read of one path of the local JSON database,
// its children optionally ordered by one child's value; results are delivered on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Query {
    final String path;
    private final String orderBy;
    private final List<ValueEventListener> pending = new CopyOnWriteArrayList<>();

    Query(String path, String orderBy) {
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String key) {
        return new Query(path, key);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        DataSnapshot snapshot = null;
        DatabaseError error = null;
        try {
            // Path segments are not validated, so characters such as . # $ [ ], which make
            // Firebase throw, are looked up as plain keys in this stub.
            DataSnapshot at = new DataSnapshot(null, readRoot(), null).child(path);
            snapshot = new DataSnapshot(at.getKey(), at.node, orderBy);
        } catch (Exception e) {
            error = new DatabaseError();
        }
        final DataSnapshot result = snapshot;
        final DatabaseError failure = error;
        pending.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!pending.remove(listener)) {
                    return;
                }
                if (failure != null) {
                    listener.onCancelled(failure);
                } else {
                    listener.onDataChange(result);
                }
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        pending.remove(listener);
    }

    private static Object readRoot() throws Exception {
        String name = System.getProperty("firebase.database.file");
        if (name == null || !new File(name).isFile()) {
            return null;
        }
        String json = new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8);
        return new JSONTokener(json).nextValue();
    }
}
