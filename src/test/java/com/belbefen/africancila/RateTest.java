/*
 * Drives the reviews screen of MainActivity under Robolectric against seeded Firestore data.
 * open() builds the activity and picks the rate item from the drawer menu, and rows() lays the
 * list out tall enough to read every row as name, message and stars. The tests cover listing a
 * review and adding one, the add dialog's input checks, rows recycled while scrolling, and the
 * list's contents across a stop and restart. Each test calls signIn before open(), and calls
 * addDialog() and rows() only after open(), because those helpers read the field main.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.africancila.ui.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class RateTest extends AppTest {

    /**
     * Set by open(); rows() and addDialog() read it, so calling either one first fails with a null
     * pointer.
     */
    private MainActivity main;

    @Test
    public void listsTheReviewsAndAddsOneOnTop() {
        String uid = signIn("sami@x.com", "123456");
        seed("user", "u2", "id_user", "u2", "name", "Mona", "image", "no");
        seed("rate", "r1", "id", "r1", "idUser", "u2", "user", "no", "msg", "Fast delivery", "rate", 5.0, "isDelete", false);
        seed("rate", "r2", "id", "r2", "idUser", "u2", "user", "no", "msg", "Spam", "rate", 1.0, "isDelete", true);
        open();
        // Only r1 shows, because r2 is seeded with isDelete true. The name Mona comes from user
        // document u2, since the review's user field is "no".
        assertEquals("[Mona: Fast delivery 5.0]", rows());

        AlertDialog dialog = addDialog();
        ((EditText) dialog.findViewById(R.id.msgRating)).setText("Good prices");
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        // The add button inside the dialog has the same id, addRating, as the screen's button that
        // opened the dialog.
        dialog.findViewById(R.id.addRating).performClick();
        idle();

        List<DocumentSnapshot> docs = docs("rate");
        assertEquals(3, docs.size());
        // The new review is expected at index 0 of the collection read, which matches its place at
        // the top of the shown list below.
        DocumentSnapshot doc = docs.get(0);
        assertEquals(uid, doc.getString("idUser"));
        assertEquals("Good prices", doc.getString("msg"));
        assertEquals("no", doc.getString("user"));
        assertEquals(false, doc.getBoolean("isDelete"));
        // The new row carries the signed-in user's name and sits above the older review.
        assertEquals("[Sami: Good prices 4.0, Mona: Fast delivery 5.0]", rows());
    }

    @Test
    public void aReviewNeedsAMessageAndStars() {
        signIn("sami@x.com", "123456");
        open();
        AlertDialog dialog = addDialog();
        EditText msg = dialog.findViewById(R.id.msgRating);
        // A message of only spaces counts as empty, so the field error is set and nothing is
        // written.
        msg.setText("  ");
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        dialog.findViewById(R.id.addRating).performClick();
        assertEquals(context.getString(R.string.mustMessage), msg.getError().toString());
        msg.setText("Good prices");
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(0);
        dialog.findViewById(R.id.addRating).performClick();
        assertEquals(context.getString(R.string.rateMust), ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(0, docs("rate").size());
        // Neither refusal writes a document or closes the dialog.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void scrolledRowsShowOnlyTheirOwnReviewer() {
        signIn("sami@x.com", "123456");
        seed("user", "u2", "id_user", "u2", "name", "Mona", "image", "http://x/mona.png");
        for (int i = 0; i < 12; i++) {
            String by = i % 2 == 0 ? "Mona" : "Shop";
            // Even i gives user "no", so the row must look up Mona. Odd i gives the name "Shop"
            // directly. The message equals the expected name, so the loop below can check each row
            // against itself.
            seed("rate", "r" + i, "idUser", "u2", "user", i % 2 == 0 ? "no" : by, "msg", by, "rate", 3.0, "isDelete", false);
        }
        open();
        RecyclerView list = main.findViewById(R.id.recyclerViewRate);
        list.measure(0, 0);
        // A 200-pixel height lays out only a few rows, so scrolling 700 pixels makes the list
        // rebind recycled row views. A row that kept the previous reviewer's name or image would
        // fail the checks.
        list.layout(0, 0, 1000, 200);
        list.scrollBy(0, 700);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String msg = ((TextView) row.findViewById(R.id.msgRating)).getText().toString();
            assertEquals(msg, ((TextView) row.findViewById(R.id.userName)).getText().toString());
            // Shop rows must still show an image drawable, even in a view that a Mona row used
            // before.
            if (msg.equals("Shop")) assertNotNull(((ImageView) row.findViewById(R.id.userImage)).getDrawable());
        }
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((NavigationView) main.findViewById(R.id.navViewMain)).getMenu().performIdentifierAction(R.id.navRate, 0);
        idle();
    }

    private AlertDialog addDialog() {
        main.findViewById(R.id.addRating).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The shown rows as "name: message stars". */
    private String rows() {
        RecyclerView list = main.findViewById(R.id.recyclerViewRate);
        list.measure(0, 0);
        // The 2000-pixel height leaves room for every seeded row, so getChildCount covers the
        // whole list; measure(0, 0) passes unspecified size specs.
        list.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.userName);
            TextView msg = list.getChildAt(i).findViewById(R.id.msgRating);
            RatingBar stars = list.getChildAt(i).findViewById(R.id.ratingBar);
            rows.add(name.getText() + ": " + msg.getText() + " " + stars.getRating());
        }
        return rows.toString();
    }

    @Test
    public void reviewsStayWholeAfterAStop() {
        signIn("sami@x.com", "123456");
        seed("rate", "r1", "id", "r1", "idUser", "u2", "user", "no", "msg", "A", "rate", 5.0, "isDelete", false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) c.get().findViewById(R.id.navViewMain)).getMenu().performIdentifierAction(R.id.navRate, 0);
        idle();
        c.pause().stop();
        seed("rate", "r2", "id", "r2", "idUser", "u2", "user", "no", "msg", "B", "rate", 4.0, "isDelete", false);
        // r2 is added while the activity is stopped and r3 after it resumes. Exactly three items
        // means none was lost and none shown twice across the stop and restart.
        c.restart().resume();
        idle();
        seed("rate", "r3", "id", "r3", "idUser", "u2", "user", "no", "msg", "C", "rate", 3.0, "isDelete", false);
        assertEquals(3, ((RecyclerView) c.get().findViewById(R.id.recyclerViewRate)).getAdapter().getItemCount());
    }
}
