package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.List;

/** Test access to the in-process data layer: forget earlier listeners, record what is put at /CONFIG. */
public class DataLayer {
    public static void reset() {
        Wearable.LISTENERS.clear();
    }

    public static List<DataMap> recordConfig() {
        final List<DataMap> items = new ArrayList<>();
        Wearable.DataApi.addListener(null, new DataApi.DataListener() {
            @Override
            public void onDataChanged(DataEventBuffer events) {
                for (DataEvent event : events) {
                    if ("/CONFIG".equals(event.getDataItem().getUri().getPath())) {
                        items.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
                    }
                }
            }
        });
        return items;
    }
}
