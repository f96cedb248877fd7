// Stand-in for firebase-auth (not served): the failure for an email already in use.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends com.google.firebase.FirebaseException {
    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
