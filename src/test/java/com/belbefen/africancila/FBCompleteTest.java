/*
 * Drives Facebook sign-in through to FBComplete. facebookLogIn builds LoginActivity, calls its
 * private token handler by reflection with an access token built from the given string, checks
 * that FBComplete was started and returns that intent, and open builds FBComplete from it. A new
 * user must fill in name, phone, city and type before a user document is saved and the login
 * preferences are set. A user whose document already exists is sent on to MainActivity as soon as
 * FBComplete opens, and each empty field is refused in turn with its own dialog message.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belbefen.africancila.ui.MainActivity;
import com.belbefen.africancila.ui.auth.FBComplete;
import com.belbefen.africancila.ui.auth.LoginActivity;
import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/** Facebook log-in hands on to FBComplete, which saves a new profile or goes straight on. */
public class FBCompleteTest extends AppTest {

    /** LoginActivity's handler of the Facebook access token, as its LoginManager callback calls it. */
    private Intent facebookLogIn(String token) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // getDeclaredMethod with setAccessible lets the test call the private handler directly
        // instead of going through the Facebook login screens.
        Method handler = LoginActivity.class.getDeclaredMethod("facebookSignInFirebase", AccessToken.class);
        handler.setAccessible(true);
        // Only the token string, application id and user id are set; the other fields are null.
        handler.invoke(login, new AccessToken(token, "app", "fbUser", null, null, null, null, null, null, null));
        idle();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The test fails here if sign-in led anywhere but FBComplete.
        assertEquals(FBComplete.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private FBComplete open(Intent intent) {
        FBComplete screen = Robolectric.buildActivity(FBComplete.class, intent).setup().get();
        idle();
        return screen;
    }

    private static void type(FBComplete screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private DocumentSnapshot user() {
        // Reads the user document for the uid that facebookLogIn signed in.
        return doc("user", FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    private int isLogin() {
        // Gives 0 when the key has never been written, which is what a refused or unfinished
        // sign-up leaves behind.
        return context.getSharedPreferences("login", Context.MODE_PRIVATE).getInt("isLogin", 0);
    }

    @Test
    public void newProfileIsSaved() throws Exception {
        Intent intent = facebookLogIn("tokenA");
        FBComplete screen = open(intent);
        // A new account stays on FBComplete, and nothing is started until the form is sent.
        assertNull(next(screen));
        type(screen, R.id.txtUserNameFB, "Sami");
        type(screen, R.id.txtPhoneNumberFB, "01001234567");
        type(screen, R.id.txtCityRegister, "Cairo");
        ((Spinner) screen.findViewById(R.id.spinnerType)).setSelection(3);
        screen.findViewById(R.id.finishAccountFB).performClick();
        idle();

        DocumentSnapshot user = user();
        assertEquals("Sami", user.getString("name"));
        assertEquals("01001234567", user.getString("phone"));
        assertEquals("Cairo", user.getString("city"));
        // Facebook accounts are saved with the fixed email fb, and the image is taken from the
        // extra that the login handler put on the intent.
        assertEquals("fb", user.getString("email"));
        assertEquals("توريد وتركيب", user.getString("type"));
        assertEquals(intent.getStringExtra("image"), user.getString("image"));
        assertEquals(true, user.getBoolean("login"));
        assertEquals(false, user.getBoolean("admin"));
        assertEquals(1, isLogin());
        // A new profile stores type 1 here, while the existing profile seeded in the next test
        // stores 2.
        assertEquals(1, context.getSharedPreferences("login", Context.MODE_PRIVATE).getInt("type", 0));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), next(screen));
    }

    @Test
    public void existingProfileGoesStraightOn() throws Exception {
        // The first log-in creates the Auth user so that its uid can be seeded; the intent it
        // returns is not used.
        facebookLogIn("tokenB");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        seed("user", uid, "id_user", uid, "name", "Sami", "login", true, "admin", false, "type", "مهندس");
        // The second log-in reaches the uid that now has a profile, so FBComplete moves straight
        // on.
        FBComplete screen = open(facebookLogIn("tokenB"));
        assertEquals(MainActivity.class.getName(), next(screen));
        assertEquals(1, isLogin());
        assertEquals(2, context.getSharedPreferences("login", Context.MODE_PRIVATE).getInt("type", 0));
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        FBComplete screen = open(facebookLogIn("tokenC"));
        // fields[i] is filled only after messages[i] has shown, so each click lacks exactly the
        // next field: name, then city, then phone. The fourth click, with all text filled, lacks
        // only the type, since the spinner was never set.
        int[] fields = {R.id.txtUserNameFB, R.id.txtCityRegister, R.id.txtPhoneNumberFB};
        String[] values = {"Sami", "Cairo", "01001234567"};
        int[] messages = {R.string.mustName, R.string.mustCity, R.string.mustPhone, R.string.pleaseChooseTypeRegistration};
        for (int i = 0; i < messages.length; i++) {
            screen.findViewById(R.id.finishAccountFB).performClick();
            idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(context.getString(messages[i]), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The dialog is dismissed so that the next click's dialog is the one read.
            dialog.dismiss();
            if (i < fields.length) type(screen, fields[i], values[i]);
        }
        // None of the refused attempts writes the user document, sets isLogin or leaves the
        // screen.
        assertFalse(user().exists());
        assertEquals(0, isLogin());
        assertNull(next(screen));
    }
}
