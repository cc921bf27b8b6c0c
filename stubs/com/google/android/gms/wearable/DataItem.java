// Stand-in for Play Services Wearable (not served): DataItem, a stored DataMap at wear://<node>/<path>.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    final DataMap dataMap;

    DataItem(String nodeId, PutDataRequest request) {
        uri = new Uri.Builder().scheme("wear").authority(nodeId).path(request.path).build();
        dataMap = new DataMap(request.dataMap);
    }

    public Uri getUri() {
        return uri;
    }
}
