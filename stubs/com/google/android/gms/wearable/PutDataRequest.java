// Stand-in for Play Services Wearable (not served): PutDataRequest, a path and a frozen copy of its DataMap.
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = new DataMap(dataMap);
    }
}
