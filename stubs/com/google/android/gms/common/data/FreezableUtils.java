// Stand-in for Play Services (not served): FreezableUtils; copies a buffer's items into a list that outlives it.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    private FreezableUtils() {
    }

    public static <E> ArrayList<E> freezeIterable(Iterable<E> items) {
        ArrayList<E> frozen = new ArrayList<>();
        for (E item : items) {
            frozen.add(item);
        }
        return frozen;
    }
}
