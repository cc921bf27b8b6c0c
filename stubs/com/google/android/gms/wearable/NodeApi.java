// Stand-in for Play Services Wearable (not served): NodeApi, listing the connected nodes.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.List;

public interface NodeApi {

    interface GetConnectedNodesResult {
        List<Node> getNodes();
    }

    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);
}
