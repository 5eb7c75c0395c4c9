// Stand-in for Cloud Firestore's DocumentSnapshot (see FirebaseFirestore): a copy of one document
// as it was when read; data is null where the document does not exist.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public boolean contains(String field) {
        return data != null && data.containsKey(field);
    }

    @Nullable
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    @Nullable
    public String getString(String field) {
        return (String) get(field);
    }
}
