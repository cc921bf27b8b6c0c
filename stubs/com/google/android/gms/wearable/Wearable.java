// Stand-in for Play Services Wearable (not served): Wearable, an in-process data layer whose one node is this device.
// putDataItem hands the item at once, on the calling thread, to every listener added in this process.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Wearable {
    private static final String LOCAL_NODE_ID = "local";
    static final List<DataApi.DataListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static final Api API = new Api();

    public static final DataApi DataApi = new DataApi() {
        @Override
        public PendingResult<DataItem> putDataItem(GoogleApiClient client, PutDataRequest request) {
            DataItem item = new DataItem(LOCAL_NODE_ID, request);
            // This fires on every put, even when the data is unchanged, unlike Play Services,
            // which reports a data item only when its content changes.
            for (DataApi.DataListener listener : LISTENERS) {
                listener.onDataChanged(new DataEventBuffer(
                        Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item))));
            }
            return new PendingResult<>(item);
        }

        @Override
        public void addListener(GoogleApiClient client, DataApi.DataListener listener) {
            LISTENERS.add(listener);
        }

        @Override
        public void removeListener(GoogleApiClient client, DataApi.DataListener listener) {
            LISTENERS.remove(listener);
        }
    };

    public static final NodeApi NodeApi = new NodeApi() {
        @Override
        public PendingResult<NodeApi.GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            // Play Services leaves the local node out of this list; in this stub it is the only
            // entry.
            final List<Node> nodes = Collections.<Node>singletonList(new Node() {
                @Override
                public String getId() {
                    return LOCAL_NODE_ID;
                }

                @Override
                public boolean isNearby() {
                    return true;
                }
            });
            return new PendingResult<NodeApi.GetConnectedNodesResult>(new NodeApi.GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return nodes;
                }
            });
        }
    };

    private Wearable() {
    }
}
