// Stand-in for Play Services Wearable (not served): Node, a device of the wearable network.
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    boolean isNearby();
}
