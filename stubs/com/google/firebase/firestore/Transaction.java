// Stand-in for Cloud Firestore's Transaction (see FirebaseFirestore): reads at once, keeps the
// writes and applies them together once the function returns; an update of a missing document
// fails the whole transaction.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Transaction {

    public interface Function<TResult> {
        TResult apply(@NonNull Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore db;
    private final List<DocumentReference> references = new ArrayList<>();
    private final List<Map<String, ?>> changes = new ArrayList<>();
    private final List<Boolean> mustExist = new ArrayList<>();

    Transaction(FirebaseFirestore db) {
        this.db = db;
    }

    /**
     * Reads after writes are allowed here; Cloud Firestore refuses them.
     */
    public DocumentSnapshot get(DocumentReference reference) throws FirebaseFirestoreException {
        return db.snapshot(reference.path);
    }

    /**
     * The field name is used as one literal key, unlike Cloud Firestore, where dots split it into
     * a nested field path.
     */
    public Transaction update(DocumentReference reference, String field, Object value) {
        return add(reference, Collections.singletonMap(field, value), true);
    }

    public Transaction set(DocumentReference reference, Map<String, ?> data, SetOptions options) {
        return add(reference, data, false);
    }

    private Transaction add(DocumentReference reference, Map<String, ?> data, boolean existing) {
        references.add(reference);
        changes.add(FirebaseFirestore.copy(data));
        mustExist.add(existing);
        return this;
    }

    void commit() throws FirebaseFirestoreException {
        synchronized (db) {
            for (int i = 0; i < references.size(); i++)
                if (mustExist.get(i) && !db.documents.containsKey(references.get(i).path))
                    throw new FirebaseFirestoreException("No document to update: " + references.get(i).path,
                            FirebaseFirestoreException.Code.NOT_FOUND);
            for (int i = 0; i < references.size(); i++) db.write(references.get(i).path, changes.get(i));
        }
    }
}
