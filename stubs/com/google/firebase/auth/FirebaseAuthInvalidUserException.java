// Stand-in for firebase-auth (not served): the failure for an unknown email.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends com.google.firebase.FirebaseException {
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
