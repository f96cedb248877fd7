// Stand-in for firebase-firestore (not served): receives snapshots of a query.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
