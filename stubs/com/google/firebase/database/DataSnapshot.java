// Stand-in for Firebase Realtime Database (not served): DataSnapshot over a node of the parsed JSON.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    final Object node;
    private final String orderBy;

    DataSnapshot(String key, Object node, String orderBy) {
        this.key = key;
        this.node = node == JSONObject.NULL ? null : node;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    /** Follows a slash-separated path. */
    public DataSnapshot child(String path) {
        Object found = node;
        String name = key;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            // Stepping into a JSON array gives a missing node here, while Firebase, which stores
            // arrays as objects keyed 0, 1, 2, resolves an index key such as 0.
            found = found instanceof JSONObject ? ((JSONObject) found).opt(part) : null;
            name = part;
        }
        return new DataSnapshot(name, found, null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        // A JSON array node yields no children in this stub, whereas Firebase lists its elements
        // as children keyed by index.
        if (node instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) node).keys(); it.hasNext(); ) {
                String name = it.next();
                children.add(new DataSnapshot(name, ((JSONObject) node).opt(name), null));
            }
        }
        Collections.sort(children, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                int byValue = orderBy == null ? 0
                        : compareValues(a.child(orderBy).getValue(), b.child(orderBy).getValue());
                // Keys are compared as plain strings, so key 10 sorts before key 2, unlike
                // Firebase, which puts keys that parse as integers first, in numeric order.
                return byValue != 0 ? byValue : a.key.compareTo(b.key);
            }
        });
        return children;
    }

    public Object getValue() {
        return toValue(node);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }

    private static Object toValue(Object json) {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> it = ((JSONObject) json).keys(); it.hasNext(); ) {
                String name = it.next();
                map.put(name, toValue(((JSONObject) json).opt(name)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toValue(((JSONArray) json).opt(i)));
            }
            return list;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** Missing values first, then booleans, numbers by value, strings, and objects last. */
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA - rankB;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        return value instanceof String ? 3 : 4;
    }
}
