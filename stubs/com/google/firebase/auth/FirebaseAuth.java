// Stand-in for Firebase Authentication, which is not served here. A sign-in service is not rebuilt:
// nobody is ever signed in.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return null;
    }

    @Nullable
    public String getUid() {
        return null;
    }
}
