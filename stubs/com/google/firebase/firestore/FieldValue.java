// Stand-in for firebase-firestore (not served): the server-timestamp marker, stored as the write time (a Date).
package com.google.firebase.firestore;

public class FieldValue {
    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue();
    }
}
