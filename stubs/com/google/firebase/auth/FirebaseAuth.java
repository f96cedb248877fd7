// Stand-in for firebase-auth (not served): in-memory email/password and Facebook accounts for the process; no mail is sent.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts live only in memory, unlike Firebase, which keeps them on its servers and restores the
 * signed-in user after a restart.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser current;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    /** Forgets every account and the signed-in user. */
    public static synchronized void clear() {
        instance = null;
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    /** Language of the mails the service would send; none are sent here. */
    public void setLanguageCode(String languageCode) {
    }

    public void useAppLanguage() {
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (password.length() < 6)
            return Tasks.forException(new FirebaseAuthWeakPasswordException("The given password is invalid. [ Password should be at least 6 characters ]"));
        if (users.containsKey(email.toLowerCase()))
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        FirebaseUser user = new FirebaseUser(newUid(), password, null);
        users.put(email.toLowerCase(), user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = users.get(email.toLowerCase());
        if (user == null)
            return Tasks.forException(noUser());
        if (!password.equals(user.password))
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password."));
        return signIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        return users.containsKey(email.toLowerCase()) ? Tasks.forResult(null) : Tasks.forException(noUser());
    }

    /** A Facebook credential signs in the account of its access token, created on first use. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Unlike Firebase, the token is not verified and is itself the account key, so a fresh
        // token for one Facebook user makes a new account.
        String key = "facebook:" + credential.token;
        FirebaseUser user = users.get(key);
        if (user == null) {
            user = new FirebaseUser(newUid(), null, Uri.parse("https://graph.facebook.com/me/picture?access_token=" + credential.token));
            users.put(key, user);
        }
        return signIn(user);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        current = user;
        return Tasks.forResult(() -> user);
    }

    private static FirebaseAuthInvalidUserException noUser() {
        return new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
