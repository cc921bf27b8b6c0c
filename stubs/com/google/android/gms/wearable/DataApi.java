// Stand-in for Play Services Wearable (not served): DataApi, putting data items and listening for them.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface DataApi {

    interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    PendingResult<DataItem> putDataItem(GoogleApiClient client, PutDataRequest request);

    void addListener(GoogleApiClient client, DataListener listener);

    void removeListener(GoogleApiClient client, DataListener listener);
}
