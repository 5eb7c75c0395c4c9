// Stand-in for Cloud Firestore's SetOptions (see FirebaseFirestore): the app always merges.
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    public static SetOptions merge() {
        return MERGE;
    }
}
