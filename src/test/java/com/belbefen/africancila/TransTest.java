/*
 * Fills the transport request screen, reached through the bottom navigation of MainActivity, and
 * checks the transReservation document written to Firestore. pick answers the screen's picker
 * request with a file Uri as the activity result, and read compares the stored upload references
 * with the original bytes. The tests cover a full request, the order of refusals (the image is
 * required, the PDF optional), and a write that completes after the screen's fragment is removed.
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
import androidx.fragment.app.FragmentManager;

import com.belbefen.africancila.ui.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** Native graphics: the screen decodes the picked image (legacy graphics cannot on SDK 35). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransTest extends AppTest {

    /**
     * Set by open(); the tests and the helpers type and pick read it.
     */
    private MainActivity main;

    @Test
    public void sendsTheRequestWithItsUploadedImageAndPdf() throws IOException {
        String uid = signIn("sami@x.com", "123456");
        open();
        type(R.id.descTrans, "Two boxes");
        type(R.id.addressTrans, "Nile St 5");
        Uri photo = file("photo.jpg"), pdf = file("list.pdf");
        pick(R.id.uploadImageTrans, photo);
        pick(R.id.uploadPDFTrans, pdf);
        assertEquals("list.pdf", ((TextView) main.findViewById(R.id.pdfName)).getText().toString());
        main.findViewById(R.id.sendTrans).performClick();
        idle();

        List<DocumentSnapshot> docs = docs("transReservation");
        assertEquals(1, docs.size());
        DocumentSnapshot doc = docs.get(0);
        assertEquals(uid, doc.getString("idUser"));
        assertEquals("Two boxes", doc.getString("desc"));
        assertEquals("Nile St 5", doc.getString("address"));
        // Each uploaded reference resolves to a file whose bytes match the file that was picked.
        assertArrayEquals(read(photo), read(doc.getString("imageUploaded")));
        assertArrayEquals(read(pdf), read(doc.getString("pdfUploaded")));
        // The image is stored under a path that contains the user's id.
        assertTrue(doc.getString("imageUploaded").contains("/trans/" + uid + "/"));
        dialogOk();
        // Confirming the success dialog starts MainActivity again.
        assertEquals(MainActivity.class.getName(), next(main));
    }

    @Test
    public void eachMissingInputRefusesAndTheImageAloneSuffices() throws IOException {
        signIn("sami@x.com", "123456");
        open();
        main.findViewById(R.id.sendTrans).performClick();
        // The checks run in order: description, then address, then image. Each refusal shows a
        // dialog, which assertAlert reads and then dismisses.
        assertAlert(R.string.mustBeAddSomeDescription);
        type(R.id.descTrans, "Two boxes");
        main.findViewById(R.id.sendTrans).performClick();
        assertAlert(R.string.mustBeAddYourAddress);
        // An address of only spaces counts as missing.
        type(R.id.addressTrans, "  ");
        main.findViewById(R.id.sendTrans).performClick();
        assertAlert(R.string.mustBeAddYourAddress);
        type(R.id.addressTrans, "Nile St 5");
        main.findViewById(R.id.sendTrans).performClick();
        assertAlert(R.string.MustBeChooseImage);
        idle();
        assertEquals(0, docs("transReservation").size());

        pick(R.id.uploadImageTrans, file("photo.jpg"));
        main.findViewById(R.id.sendTrans).performClick();
        idle();
        // With no PDF picked, the request still goes through and stores "no" for pdfUploaded.
        assertEquals("no", docs("transReservation").get(0).getString("pdfUploaded"));
    }

    @Test
    public void aRequestWrittenOnceTheScreenIsGoneDoesNotCrash() throws IOException {
        signIn("sami@x.com", "123456");
        open();
        type(R.id.descTrans, "Two boxes");
        type(R.id.addressTrans, "Nile St 5");
        pick(R.id.uploadImageTrans, file("photo.jpg"));
        FragmentManager fm = main.getSupportFragmentManager();
        // The write reaches this listener before the screen's own write callback runs.
        FirebaseFirestore.getInstance().collection("transReservation").addSnapshotListener((s, e) -> {
            // Once the collection holds the new document, the fragment in containerMain is removed
            // at once, so the screen's write callback runs after the fragment is detached. The
            // test passes if that callback does not throw and the document exists.
            if (!s.isEmpty()) fm.beginTransaction().remove(fm.findFragmentById(R.id.containerMain)).commitNow();
        });
        main.findViewById(R.id.sendTrans).performClick();
        idle();
        assertEquals(1, docs("transReservation").size());
    }

    private void open() {
        // Granted before the screen opens, so any storage-permission check in it passes.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavMain)).setSelectedItemId(R.id.navTrans);
        idle();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /** Taps the picker button and returns the file as the picked result, as the system would. */
    private void pick(int button, Uri uri) {
        main.findViewById(button).performClick();
        idle();
        // The button's startActivityForResult request is answered with RESULT_OK and the Uri as
        // data; the idle that follows lets the screen handle the result.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** A small file; a .jpg holds a real image, since the screen shows it. */
    private Uri file(String name) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4 × 4 ARGB bitmap compressed to JPEG at quality 90 gives an image that can be
            // decoded; any other name gets a short PDF header instead.
            if (name.endsWith(".jpg"))
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            else
                out.write("%PDF-1.4".getBytes());
        }
        return Uri.fromFile(file);
    }

    private static byte[] read(Object uriOrUrl) throws IOException {
        // Accepts either a Uri or a file URL string, since both pass through toString and
        // Uri.parse and only the path is read.
        return Files.readAllBytes(new File(Uri.parse(uriOrUrl.toString()).getPath()).toPath());
    }

    private void assertAlert(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissed so that the next getLatestDialog call returns the next dialog shown.
        dialog.dismiss();
    }

    private static void dialogOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
