// Stand-in for firebase-auth (not served): an account of the in-memory FirebaseAuth.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;
    final String password;
    private final Uri photoUrl;

    FirebaseUser(String uid, String password, Uri photoUrl) {
        this.uid = uid;
        this.password = password;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    /** No profile name is known for these accounts. */
    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Only phone sign-in sets a number, and there is none here. */
    public String getPhoneNumber() {
        return null;
    }
}
