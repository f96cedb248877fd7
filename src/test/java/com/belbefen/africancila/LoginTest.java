/*
 * Covers email log-in and the forgot-password dialog. logIn builds a fresh LoginActivity, fills
 * both fields and taps log in, and alert reads the message of the view the screen adds on top of
 * its content. A regular user is stored as logged in and sent to MainActivity. Admin, disabled and
 * profile-less accounts each get their own message and no launch, and empty fields and an unknown
 * reset email are refused.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbefen.africancila.ui.MainActivity;
import com.belbefen.africancila.ui.auth.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in (admin and disabled accounts refused) and password reset. */
public class LoginTest extends AppTest {

    /**
     * Expects the alert as a LinearLayout that is the content view's last child, with its text as
     * its first child, and returns null when the top view is anything else.
     */
    private static String alert(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        Object last = content.getChildAt(content.getChildCount() - 1);
        // trim drops surrounding whitespace before the text is compared with the string resources.
        return last instanceof LinearLayout ? ((TextView) ((LinearLayout) last).getChildAt(0)).getText().toString().trim() : null;
    }

    private LoginActivity logIn(String email, String pass) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtEmailLogin)).setText(email);
        ((EditText) screen.findViewById(R.id.txtPassLogin)).setText(pass);
        screen.findViewById(R.id.loginButton).performClick();
        idle();
        return screen;
    }

    private SharedPreferences loginPrefs() {
        return context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @Test
    public void logInStoresLoginAndOpensMain() {
        signIn("sami@mail.com", "secret1");
        LoginActivity screen = logIn("sami@mail.com", "secret1");
        assertEquals(1, loginPrefs().getInt("isLogin", 0));
        // signIn seeds a regular user, and for that profile type 2 is stored.
        assertEquals(2, loginPrefs().getInt("type", 0));
        assertEquals(MainActivity.class.getName(), next(screen));
    }

    @Test
    public void adminAndDisabledAccountsAreRefused() {
        String uid = signIn("admin@mail.com", "secret1");
        // Seeding the same uid again replaces the profile from signIn, now with admin true.
        seed("user", uid, "id_user", uid, "login", true, "admin", true, "type", "مهندس");
        LoginActivity screen = logIn("admin@mail.com", "secret1");
        assertEquals(context.getString(R.string.isAdmin), alert(screen));
        assertNull(next(screen));

        uid = signIn("off@mail.com", "secret1");
        // login false is the case refused with the deleteAccount message.
        seed("user", uid, "id_user", uid, "login", false, "admin", false, "type", "مهندس");
        screen = logIn("off@mail.com", "secret1");
        assertEquals(context.getString(R.string.deleteAccount), alert(screen));
        assertNull(next(screen));
        // Neither refusal writes isLogin at all, not even 0.
        assertFalse(loginPrefs().contains("isLogin"));

        // Creates an Auth user with no user document, so the profile lookup finds nothing.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("none@mail.com", "secret1"); // no profile
        screen = logIn("none@mail.com", "secret1");
        assertEquals(context.getString(R.string.notFoundEmail), alert(screen));
        // The latest dialog has to be closed once the refusal is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resetOnKnownEmail() {
        signIn("sami@mail.com", "secret1");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.findViewById(R.id.forgetPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.emailAddressForget)).setText("sami@mail.com");
        dialog.findViewById(R.id.reset).performClick();
        idle();
        // A reset for a known email closes the dialog and reports the result on the screen rather
        // than in the dialog.
        assertFalse(dialog.isShowing());
        assertEquals(context.getString(R.string.passwordSend), alert(screen));
    }

    @Test
    public void emptyFieldsAndUnknownEmailAreRefused() {
        LoginActivity screen = logIn("", "");
        assertEquals(context.getString(R.string.mustEmail), alert(screen));
        screen = logIn("sami@mail.com", "");
        assertEquals(context.getString(R.string.mustPassword), alert(screen));
        assertFalse(loginPrefs().contains("isLogin"));

        screen.findViewById(R.id.forgetPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.emailAddressForget);
        dialog.findViewById(R.id.reset).performClick();
        // An empty email is refused on the field itself with an error, before any reset request is
        // made.
        assertEquals(context.getString(R.string.mustEmail), email.getError().toString());
        email.setText("nobody@mail.com");
        dialog.findViewById(R.id.reset).performClick();
        idle();
        // An unknown email is reported as a toast, and no screen is started.
        assertEquals(context.getString(R.string.notFoundEmail), ShadowToast.getTextOfLatestToast());
        assertNull(next(screen));
    }
}
