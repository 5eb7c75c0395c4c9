// Stand-in for Cloud Firestore's Query (see FirebaseFirestore): the documents directly in one
// collection whose fields equal the values asked for.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseFirestore db;
    final String collectionPath;
    private final Map<String, Object> equalities;

    Query(FirebaseFirestore db, String collectionPath, Map<String, Object> equalities) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.equalities = equalities;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new HashMap<>(equalities);
        more.put(field, FirebaseFirestore.copy(value));
        return new Query(db, collectionPath, more);
    }

    /**
     * Results come in hash order and a Long never equals a Double here; Cloud Firestore orders by
     * document id and matches 1 with 1.0.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (db) {
            for (String path : new ArrayList<>(db.documents.keySet())) {
                if (!path.equals(collectionPath + "/" + path.substring(path.lastIndexOf('/') + 1))) continue;
                DocumentSnapshot snapshot = db.snapshot(path);
                boolean matches = true;
                for (Map.Entry<String, Object> equality : equalities.entrySet())
                    matches &= Objects.equals(snapshot.get(equality.getKey()), equality.getValue());
                if (matches) found.add((QueryDocumentSnapshot) snapshot);
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
