// Stand-in for firebase-firestore (not served): a live snapshot listener, stopped by remove().
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
