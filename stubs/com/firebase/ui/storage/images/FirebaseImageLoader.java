// Stand-in for FirebaseUI Storage (not served): FirebaseImageLoader, a Glide 3 loader that reads a
// StorageReference's path from the local folder named by the system property "firebase.storage.dir".
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final StorageReference reference, int width, int height) {
        return new DataFetcher<InputStream>() {
            private InputStream stream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                String dir = System.getProperty("firebase.storage.dir");
                if (dir == null) {
                    throw new FileNotFoundException("firebase.storage.dir is not set");
                }
                // Opens the reference's path inside the local folder, unlike FirebaseUI, which
                // streams the object from Firebase Storage through a download task that cancel()
                // stops; in this stub cancel does nothing.
                stream = new FileInputStream(new File(dir, reference.getPath()));
                return stream;
            }

            @Override
            public void cleanup() {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // nothing left to release
                    }
                }
            }

            @Override
            public String getId() {
                return reference.getPath();
            }

            @Override
            public void cancel() {
            }
        };
    }
}
