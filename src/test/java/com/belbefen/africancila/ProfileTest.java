/*
 * Exercises the profile shown from MainActivity's drawer and its editor, UpdateProfileActivity.
 * Edits are saved together with a picked image, stored under profile_image_user with the picked
 * file's bytes, and a second user who passes image "no" keeps that value. Each missing or short
 * input is refused with its own message and writes nothing, and without the storage permission the
 * pick button shows a toast and asks for the permission instead of opening a picker. save fills
 * and submits the editor and checks the dialog's message; image writes a small JPEG to pick.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belbefen.africancila.ui.MainActivity;
import com.belbefen.africancila.ui.UpdateProfileActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** Native graphics: the screen decodes the picked image (legacy graphics cannot on SDK 35). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    @Test
    public void showsTheProfileAndSavesItsEditsWithThePickedImage() throws IOException {
        String uid = signIn("sami@x.com", "123456");
        // Granting read access lets the upload button open the picker rather than ask for the
        // permission.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((NavigationView) main.findViewById(R.id.navViewMain)).getMenu().performIdentifierAction(R.id.navProfile, 0);
        idle();
        assertEquals("Sami", text(main, R.id.userNameProfile));
        assertEquals("sami@x.com", text(main, R.id.emailUserProfile));
        assertEquals("0100", text(main, R.id.phoneUserProfile));
        main.findViewById(R.id.editUserProfile).performClick();

        ActivityController<UpdateProfileActivity> editor = Robolectric.buildActivity(UpdateProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        UpdateProfileActivity edit = editor.get();
        assertEquals("Sami", text(edit, R.id.nameUpdateProfile));
        ((EditText) edit.findViewById(R.id.nameUpdateProfile)).setText("Sami Ali");
        ((EditText) edit.findViewById(R.id.phoneUpdateProfile)).setText("01001234567");
        Uri photo = image();
        edit.findViewById(R.id.uploadImageUpdateProfile).performClick();
        // The picker's intent is kept so its result can be matched to the request.
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        editor.pause().stop().restart().start(); // back from the picker
        // The picked file's Uri is delivered between start and resume, in the order a real return
        // follows.
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, new Intent().setData(photo));
        editor.resume();
        idle();

        DocumentSnapshot user = doc("user", uid);
        assertEquals("Sami Ali", user.getString("name"));
        assertEquals("01001234567", user.getString("phone"));
        // The stored image path ends with profile_image_user and the user's uid, and its bytes
        // equal the picked file's.
        assertTrue(user.getString("image").endsWith("profile_image_user/" + uid + ".jpg"));
        assertArrayEquals(Files.readAllBytes(new File(photo.getPath()).toPath()),
                Files.readAllBytes(new File(Uri.parse(user.getString("image")).getPath()).toPath()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
        // Restarting MainActivity shows the saved name on the profile.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("Sami Ali", text(main, R.id.userNameProfile));

        String other = signIn("ali@x.com", "123456"); // another user, same process: keeps no picture
        save(Robolectric.buildActivity(UpdateProfileActivity.class, new Intent(context, UpdateProfileActivity.class)
                .putExtra("image", "no")).setup().get(), "Ali", "01001234567", R.string.dataIsUpdated);
        // The image extra "no" is saved unchanged as the user's image.
        assertEquals("no", doc("user", other).getString("image"));
    }

    @Test
    public void eachMissingInputRefusesAndNothingIsWritten() {
        String uid = signIn("sami@x.com", "123456");
        Intent intent = new Intent(context, UpdateProfileActivity.class)
                .putExtra("name", "Sami").putExtra("phone", "0100").putExtra("image", "no");
        UpdateProfileActivity edit = Robolectric.buildActivity(UpdateProfileActivity.class, intent).setup().get();
        // Blank name, empty phone and a 4-digit phone are each refused with their own message, and
        // the stored name stays unchanged.
        save(edit, " ", "01001234567", R.string.mustName);
        save(edit, "Sami Ali", "", R.string.mustPhone);
        save(edit, "Sami Ali", "0100", R.string.mustPhone11);
        assertEquals("Sami", doc("user", uid).getString("name"));

        // Without the permission, the button shows a toast and starts only the permission request,
        // code 1.
        edit.findViewById(R.id.uploadImageUpdateProfile).performClick();
        assertEquals(context.getString(R.string.permissionDenied), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(edit).getNextStartedActivityForResult().requestCode); // the permission request, no picker
    }

    /**
     * Dismissing the dialog means the next call reads its own message, not this one.
     */
    private void save(UpdateProfileActivity edit, String name, String phone, int message) {
        ((EditText) edit.findViewById(R.id.nameUpdateProfile)).setText(name);
        ((EditText) edit.findViewById(R.id.phoneUpdateProfile)).setText(phone);
        edit.findViewById(R.id.saveChangeUpdateProfile).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }

    /**
     * Writes a 4 × 4 JPEG at quality 90 in the cache directory and returns its file Uri to hand
     * back as the picked image.
     */
    private Uri image() throws IOException {
        File file = new File(context.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
