/*
 * Exercises ShoppingActivity on a cart kept in the local Database, with shipping cities seeded in
 * Firestore. openCart signs in, seeds four cities, writes the cart lines and the cartBadge count,
 * then builds the screen; row() lays out the list so a line's views can be read. One test checks
 * the totals, the shipping by city, editing and deleting. The other checks the lowest allowed
 * quantity, the cancel and negative paths, and that the badge never drops below zero.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.africancila.database.Database;
import com.belbefen.africancila.pojo.OrderModel;
import com.belbefen.africancila.ui.ShoppingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The cart's lines, totals, shipping city, and its line edit and delete. */
public class ShoppingTest extends AppTest {

    /**
     * lines is read in triples of product id, name and quantity, and every line gets unit price
     * 12.5. The badge is set to the number of triples, so it matches the cart when the screen
     * opens.
     */
    private ShoppingActivity openCart(String... lines) {
        signIn("sami@mail.com", "secret1");
        seed("city", "aswan", "name", "أسوان", "nameEN", "Aswan");
        // Aswan has no price; the others have 7.5, 50 and 30, and the final totals below depend on
        // these values.
        seed("city", "alex", "name", "الإسكندرية", "nameEN", "Alex", "price", "7.5");
        seed("city", "giza", "name", "الجيزة", "nameEN", "Giza", "price", "50");
        seed("city", "cairo", "name", "القاهرة", "nameEN", "Cairo", "price", "30");
        Database db = new Database(context);
        for (int i = 0; i < lines.length; i += 3)
            db.addToCart(new OrderModel(lines[i], lines[i + 1], lines[i + 2], "12.5", "d"));
        context.getSharedPreferences("cartBadge", Context.MODE_PRIVATE).edit().putInt("badge", lines.length / 3).commit();
        ShoppingActivity a = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        idle();
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(ShoppingActivity a, int i) {
        RecyclerView list = a.findViewById(R.id.recyclerViewShopping);
        list.measure(0, 0);
        // Laying out with height 2000 gives every cart line a child view, so getChildAt(i) returns
        // row i.
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(i);
    }

    @Test
    public void cartShowsLinesTotalsShippingAndEditsAndDeletes() {
        saveLanguage("en");
        ShoppingActivity a = openCart("p1", "Rice", "3", "p2", "Oil", "2");
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.totalNumberShopping));
        // 62.50 is 3 × 12.5 + 2 × 12.5, that is 37.50 + 25.00.
        assertEquals("62.50 LE", text(a.getWindow().getDecorView(), R.id.totalAllItemShopping));
        View line = row(a, 0);
        assertEquals("Rice 12.5 3 37.50", text(line, R.id.nameShopping) + " " + text(line, R.id.costShopping) + " "
                + text(line, R.id.quantityShopping) + " " + text(line, R.id.totalShopping));
        Spinner city = a.findViewById(R.id.dlvSpinnerShopping);
        // The first spinner entry is Cairo with its price of 30, in English because the saved
        // language is en.
        assertEquals("Cairo 30 LE", city.getItemAtPosition(0));
        city.setSelection(1);
        idle();
        // 112.50 is the 62.50 items total plus the city price of 50.
        assertEquals("112.50 LE", text(a.getWindow().getDecorView(), R.id.FinalTotalAllItemShopping));
        city.setSelection(2); // a price with decimals, then none
        idle();
        // 70.00 is 62.50 plus 7.5; the next city has no price, so the total stays at 62.50.
        assertEquals("70.00 LE", text(a.getWindow().getDecorView(), R.id.FinalTotalAllItemShopping));
        city.setSelection(3);
        idle();
        assertEquals("62.50 LE", text(a.getWindow().getDecorView(), R.id.FinalTotalAllItemShopping));

        row(a, 0).findViewById(R.id.editShopping).performClick();
        // The edit dialog's views are reached through the root view of its save button.
        View edit = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.saveEditCart).getRootView();
        edit.findViewById(R.id.increaseEditCart).performClick();
        edit.findViewById(R.id.saveEditCart).performClick();
        idle();
        // One increase from 3 saves a quantity of 4.0, written as a decimal string.
        assertEquals("4.0", new Database(context).getCarts().get(0).getQuantity());
        // Saving starts a new ShoppingActivity, which is built from that intent to check the
        // reloaded cart: 4 × 12.5 + 2 × 12.5 = 75.00.
        a = Robolectric.buildActivity(ShoppingActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("4.0", text(row(a, 0), R.id.quantityShopping));
        assertEquals("75.00 LE", text(a.getWindow().getDecorView(), R.id.totalAllItemShopping));

        // Row 1 is Oil (p2); confirming the delete removes it and lowers the badge from 2 to 1.
        row(a, 1).findViewById(R.id.deleteShopping).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<OrderModel> cart = new Database(context).getCarts();
        assertEquals(1, cart.size());
        assertEquals("p1", cart.get(0).getProductID());
        assertEquals(1, context.getSharedPreferences("cartBadge", Context.MODE_PRIVATE).getInt("badge", -1));
    }

    @Test
    public void quantityStaysAtLeastOneAndDeleteAsksAndKeepsBadgeAtZero() {
        ShoppingActivity a = openCart("p1", "Rice", "2");
        row(a, 0).findViewById(R.id.editShopping).performClick();
        View edit = ShadowDialog.getLatestDialog().findViewById(R.id.saveEditCart).getRootView();
        edit.findViewById(R.id.decreaseEditCart).performClick();
        edit.findViewById(R.id.decreaseEditCart).performClick();
        // Two decreases from 2 stop at 1.0, so the quantity never goes below one.
        assertEquals("1.0", text(edit, R.id.countEditCart));
        edit.findViewById(R.id.cancel).performClick();
        // Cancel keeps the stored quantity and starts no screen.
        assertEquals("2", new Database(context).getCarts().get(0).getQuantity());
        assertNull(next(a));

        row(a, 0).findViewById(R.id.deleteShopping).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, new Database(context).getCarts().size());
        // With the badge forced to 0, a confirmed delete must leave it at 0 rather than -1.
        context.getSharedPreferences("cartBadge", Context.MODE_PRIVATE).edit().putInt("badge", 0).commit();
        row(a, 0).findViewById(R.id.deleteShopping).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new Database(context).getCarts().isEmpty());
        assertEquals(0, context.getSharedPreferences("cartBadge", Context.MODE_PRIVATE).getInt("badge", -1));
    }
}
