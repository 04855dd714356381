// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database client): a path with an
// ordering, equalTo / endAt filters and limitToLast, answered from the in-memory tree in FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final String path;
    private String orderChild;
    private boolean byKey, hasEq, hasEnd;
    private Object eq, end;
    private int last;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderChild = orderChild;
        q.byKey = byKey;
        q.hasEq = hasEq;
        q.hasEnd = hasEnd;
        q.eq = eq;
        q.end = end;
        q.last = last;
        return q;
    }

    public Query orderByChild(String path) {
        Query q = copy();
        q.orderChild = path;
        // A second orderBy call replaces the first here; Firebase throws IllegalArgumentException.
        q.byKey = false;
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderChild = null;
        q.byKey = true;
        return q;
    }

    /**
     * Only the String form; Firebase also accepts double, boolean and a child-key argument.
     */
    public Query equalTo(String value) {
        Query q = copy();
        q.hasEq = true;
        q.eq = value;
        return q;
    }

    /** Inclusive. */
    public Query endAt(String value) {
        Query q = copy();
        q.hasEnd = true;
        q.end = value;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        // No check: Firebase throws for a limit of zero or less or a second limit; here zero or
        // less means no limit.
        q.last = limit;
        return q;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
        return listener;
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** What this query sees now: the node itself, or else its matching children in query order (null when none). */
    @SuppressWarnings("unchecked")
    Object data() {
        Object node = FirebaseDatabase.get(path);
        if (orderChild == null && !byKey && !hasEq && !hasEnd && last == 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            if ((!hasEq || compare(sortValue(e), eq) == 0) && (!hasEnd || compare(sortValue(e), end) <= 0)) list.add(e);
        }
        Collections.sort(list, (a, b) -> {
            int c = compare(sortValue(a), sortValue(b));
            return c != 0 ? c : a.getKey().compareTo(b.getKey());
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : list.subList(last > 0 ? Math.max(0, list.size() - last) : 0, list.size())) {
            result.put(e.getKey(), e.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object sortValue(Map.Entry<String, Object> e) {
        // Keys compare as plain strings; under orderByKey Firebase puts integer-like keys first in
        // numeric order.
        return byKey ? e.getKey() : orderChild == null ? null : FirebaseDatabase.at(e.getValue(), orderChild);
    }

    // Missing values first, then booleans, numbers, strings, objects.
    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null || rank(a) == 4) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable) a).compareTo(b);
    }
}
