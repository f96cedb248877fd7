// Stand-in for firebase-firestore (not served): one ordering over a collection of the in-memory database, with live listeners.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners are only ever handed snapshots with a null error, where Firestore can call them with
 * an exception, such as a denied permission, in place of a snapshot.
 */
public class Query {
    public enum Direction {ASCENDING, DESCENDING}

    final FirebaseFirestore db;
    final String collection;
    private String orderField;
    private boolean descending;

    Query(FirebaseFirestore db, String collection) {
        this.db = db;
        this.collection = collection;
    }

    /** Documents without the field are left out. */
    public Query orderBy(String field, Direction direction) {
        // A second orderBy replaces the first here, where Firestore adds it as a further sort key.
        Query q = new Query(db, collection);
        q.orderField = field;
        q.descending = direction == Direction.DESCENDING;
        return q;
    }

    /**
     * The first snapshot reports every matching document as ADDED; each later write to the collection that
     * changes the result reports ADDED, MODIFIED and REMOVED documents. Both arrive on the main thread.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.listen(collection, new Runnable() {
            private Map<String, DocumentSnapshot> last;

            @Override
            public void run() {
                List<DocumentSnapshot> documents = documents();
                Map<String, DocumentSnapshot> now = new LinkedHashMap<>();
                List<DocumentChange> changes = new ArrayList<>();
                for (DocumentSnapshot d : documents) {
                    now.put(d.getId(), d);
                    DocumentSnapshot before = last == null ? null : last.get(d.getId());
                    if (before == null)
                        changes.add(new DocumentChange(DocumentChange.Type.ADDED, d));
                    else if (!before.data.equals(d.data))
                        changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, d));
                }
                boolean first = last == null;
                if (!first)
                    for (DocumentSnapshot d : last.values())
                        if (!now.containsKey(d.getId()))
                            changes.add(new DocumentChange(DocumentChange.Type.REMOVED, d));
                last = now;
                if (first || !changes.isEmpty())
                    listener.onEvent(new QuerySnapshot(documents, changes), null);
            }
        });
    }

    private List<DocumentSnapshot> documents() {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : db.documents(collection).entrySet()) {
            if (orderField == null || e.getValue().containsKey(orderField))
                result.add(new DocumentSnapshot(e.getKey(), e.getValue()));
        }
        result.sort((a, b) -> {
            int c = orderField == null ? 0 : compare(a.data.get(orderField), b.data.get(orderField));
            if (c == 0)
                c = a.getId().compareTo(b.getId());
            return descending ? -c : c;
        });
        return result;
    }

    /** Firestore's order of types: null, booleans, numbers, dates, strings; other values count as equal. */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null || rank(a) == 5)
            return c;
        if (a instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof Date ? 3 : v instanceof String ? 4 : 5;
    }
}
