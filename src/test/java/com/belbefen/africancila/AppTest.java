/*
 * Base class that every test here extends, run under Robolectric so activities, dialogs and the
 * paused main looper all run in the JVM. Before each test it clears Firestore and Auth and takes
 * the application context, and after each test it drops the Firebase app instances so the next
 * test starts empty. The helpers write documents and sign users in, then drain the main looper
 * with idle so that listener and task callbacks have run before the test asserts. docs and doc
 * read back what was written, and next reports which activity a screen asked to start.
 */
package com.belbefen.africancila;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared ground of the app's tests: a clean Firestore and Auth stand-in each test, and seeding as staff would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Application context, set again in cleanServer before each test; saveLanguage and the
     * subclasses use it for preferences, intents and string resources.
     */
    protected Context context;

    @Before
    public void cleanServer() {
        FirebaseFirestore.clear();
        FirebaseAuth.clear();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void dropFirebaseApp() {
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Runs every task queued on the main looper; the helpers call it after each write or sign-in
     * so callbacks have fired before they return.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes collection/id with the given key, value pairs and a server timestamp. */
    protected static void seed(String collection, String id, Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // The server timestamp lets docs and the list screens order documents newest first.
        map.put("timestamp", FieldValue.serverTimestamp());
        // keyValues alternate key and value, so ("name", "A", "cost", "1") gives name=A and
        // cost=1. An odd count throws ArrayIndexOutOfBoundsException on the last key, and a
        // non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        FirebaseFirestore.getInstance().collection(collection).document(id).set(map);
        idle();
    }

    /** Signs a new user in and writes its user document, as sign-up does. */
    protected static String signIn(String email, String password) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idle();
        // Reads the uid of the user created just above; the create call must have signed that user
        // in by the time idle has run.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The profile is that of a regular user, with login true and admin false. Tests that need
        // other flags seed the same id again, and set without merge replaces the whole document.
        seed("user", uid, "id_user", uid, "email", email, "pass", password, "name", "Sami", "phone", "0100",
                "country", "مصر", "city", "Cairo", "login", true, "admin", false, "image", "no", "tokin", "t", "type", "مهندس");
        return uid;
    }

    /** The documents of a collection, newest first, as a list screen reads them. */
    protected static List<DocumentSnapshot> docs(String collection) {
        List<DocumentSnapshot> out = new ArrayList<>();
        // The listener adds each document change from the snapshot, so the list is filled only
        // once idle below has delivered it.
        FirebaseFirestore.getInstance().collection(collection).orderBy("timestamp", Query.Direction.DESCENDING)
                .addSnapshotListener((s, e) -> { for (DocumentChange c : s.getDocumentChanges()) out.add(c.getDocument()); });
        idle();
        return out;
    }

    protected static DocumentSnapshot doc(String collection, String id) {
        // getResult is read at once with no idle, so this expects the get task to be complete when
        // it is returned.
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult();
    }

    protected void saveLanguage(String lang) {
        // commit writes synchronously, so an activity built on the next line already sees the
        // language.
        context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit().putString("Language", lang).commit();
    }

    protected static String next(Activity activity) {
        // Each call takes one started intent from the shadow, so repeated calls walk through
        // launches in order; null means nothing is left.
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
