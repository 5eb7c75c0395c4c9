// Stand-in for Cloud Firestore, which is not served here: one in-memory database for the process.
// Documents live under their slash-separated paths (empty segments skipped), and a document path
// with an odd number of segments is refused; whole numbers are stored as Long, lists and maps as
// copies. Snapshot listeners hear of every change on the main thread. terminate() drops the
// database; the next getInstance() starts an empty one.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final Map<String, List<Registration>> listeners = new HashMap<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public Task<Void> terminate() {
        synchronized (FirebaseFirestore.class) {
            if (instance == this) instance = null;
        }
        return Tasks.forResult(null);
    }

    public DocumentReference document(String path) {
        String normalized = normalize(path);
        if (normalized.isEmpty() || normalized.split("/").length % 2 != 0)
            throw new IllegalArgumentException("Not a document path, its segments are not even in number: " + path);
        return new DocumentReference(this, normalized);
    }

    /**
     * No segment count is checked here, unlike Cloud Firestore, which throws
     * IllegalArgumentException for a collection path with an even number of segments.
     */
    public CollectionReference collection(String path) {
        return new CollectionReference(this, normalize(path));
    }

    /**
     * The function runs once, at once, on the calling thread, and the returned task is already
     * complete; Cloud Firestore runs it off the main thread and may run it again if the documents
     * it read change before commit.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        Transaction transaction = new Transaction(this);
        try {
            TResult result = function.apply(transaction);
            transaction.commit();
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    static String normalize(String path) {
        StringBuilder builder = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (builder.length() > 0) builder.append('/');
            builder.append(segment);
        }
        return builder.toString();
    }

    synchronized DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = documents.get(path);
        return new QueryDocumentSnapshot(path.substring(path.lastIndexOf('/') + 1),
                data == null ? null : copy(data));
    }

    /** Merges data into the document (creating it), or deletes it when data is null. */
    synchronized void write(String path, Map<String, ?> data) {
        if (data == null) documents.remove(path);
        else {
            Map<String, Object> document = documents.get(path);
            if (document == null) documents.put(path, document = new HashMap<>());
            document.putAll(copy(data));
        }
        List<Registration> registrations = listeners.get(path);
        if (registrations != null)
            for (Registration registration : new ArrayList<>(registrations)) registration.deliver();
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        Registration registration = new Registration(path, listener);
        listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(registration);
        registration.deliver();
        return registration;
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte)
            return (T) Long.valueOf(((Number) value).longValue());
        if (value instanceof Float) return (T) Double.valueOf(((Float) value).doubleValue());
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(copy(item));
            return (T) list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                map.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            return (T) map;
        }
        return value;
    }

    private class Registration implements ListenerRegistration {
        private final String path;
        private final EventListener<DocumentSnapshot> listener;
        private boolean active = true;

        Registration(String path, EventListener<DocumentSnapshot> listener) {
            this.path = path;
            this.listener = listener;
        }

        void deliver() {
            DocumentSnapshot snapshot = snapshot(path);
            mainThread.post(() -> {
                if (active) listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (FirebaseFirestore.this) {
                listeners.get(path).remove(this);
            }
        }
    }
}
