// Stand-in for Cloud Firestore's FirebaseFirestoreException (see FirebaseFirestore).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public enum Code { NOT_FOUND, ABORTED }

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
    }
}
