/*
 * Fills the sign-up form of RegisterActivity, submits it, and checks the user document written to
 * Firestore and the dialog that leads on to LoginActivity. A second test submits the form again
 * and again, filling one more field each time, to check the message for each missing input in
 * turn. Both tests call idle so the auth and Firestore tasks finish before the assertions run.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belbefen.africancila.ui.auth.LoginActivity;
import com.belbefen.africancila.ui.auth.RegisterActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up writes user/{uid} and opens log-in; each empty field is refused. */
public class RegisterTest extends AppTest {

    /**
     * FIELDS and VALUES are parallel arrays: VALUES[i] is typed into FIELDS[i]. The same order
     * decides which message emptyFieldsAreRefused expects next.
     */
    private static final int[] FIELDS = {R.id.txtEmailRegister, R.id.txtPassRegister, R.id.txtUserNameRegister,
            R.id.txtPhoneNumberRegister, R.id.txtCityRegister};
    private static final String[] VALUES = {"sami@mail.com", "secret1", "Sami", "01001234567", "Cairo"};

    /**
     * Target for toObject, so the stored timestamp can be read back as a Date; the field name must
     * match the document key.
     */
    static class Stamp {
        java.util.Date timestamp;
    }

    /**
     * Reads an alert shown inside the activity's content view. If the last child added is a
     * LinearLayout, it returns that layout's first child text, trimmed; otherwise it returns null.
     */
    private static String alert(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        Object last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof LinearLayout ? ((TextView) ((LinearLayout) last).getChildAt(0)).getText().toString().trim() : null;
    }

    @Test
    public void registerWritesUserAndOpensLogin() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        for (int i = 0; i < FIELDS.length; i++) ((EditText) screen.findViewById(FIELDS[i])).setText(VALUES[i]);
        ((Spinner) screen.findViewById(R.id.spinnerType)).setSelection(1);
        screen.findViewById(R.id.createAccountRegister).performClick();
        idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DocumentSnapshot user = FirebaseFirestore.getInstance().collection("user").document(uid).get().getResult();
        assertEquals(uid, user.getString("id_user"));
        assertEquals("sami@mail.com", user.getString("email"));
        // The password must not be stored in the user document.
        assertNull(user.getString("pass"));
        assertEquals("Sami", user.getString("name"));
        assertEquals("01001234567", user.getString("phone"));
        assertEquals("مصر", user.getString("country"));
        assertEquals("Cairo", user.getString("city"));
        assertEquals("مهندس", user.getString("type"));
        assertEquals("no", user.getString("image"));
        assertEquals(true, user.getBoolean("login"));
        assertEquals(false, user.getBoolean("admin"));
        assertNotNull(user.toObject(Stamp.class).timestamp);

        // Submitting shows a dialog, and its positive button opens LoginActivity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), next(screen));
    }

    @Test
    public void emptyFieldsAreRefused() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int[] messages = {R.string.mustEmail, R.string.mustPassword, R.string.mustName, R.string.mustPhone,
                R.string.mustCity, R.string.pleaseChooseTypeRegistration};
        // There are six messages but five fields. Each pass clicks, expects the message for the
        // first input still empty, then fills that field. On the sixth pass every text field is
        // filled and the spinner was never changed, so the registration-type message is expected.
        for (int i = 0; i < messages.length; i++) {
            screen.findViewById(R.id.createAccountRegister).performClick();
            idle();
            assertEquals(context.getString(messages[i]), alert(screen));
            if (i < FIELDS.length) ((EditText) screen.findViewById(FIELDS[i])).setText(VALUES[i]);
        }
        // After all the refusals, no account exists and no screen was started.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next(screen));
    }
}
