// Stand-in for firebase-auth (not served): the failure for a wrong password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends com.google.firebase.FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
