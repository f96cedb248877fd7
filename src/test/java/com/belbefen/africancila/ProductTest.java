/*
 * Exercises products listed by sub-category and the add-to-cart sheet. products signs in, writes
 * one 12.5 product under s1 and opens ProductHomeActivity; addSheet clicks the first row's add
 * button and returns the dialog that opens. The tests cover quantity steps and price, refusal of a
 * zero or empty quantity, the badge floor, and refusal of a product already in the cart from both
 * the list and the details screen.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.africancila.database.Database;
import com.belbefen.africancila.fragment.bottom.category.DetailsProductHomeActivity;
import com.belbefen.africancila.fragment.bottom.category.ProductHomeActivity;
import com.belbefen.africancila.fragment.bottom.subCategory.SubCategoryActivity;
import com.belbefen.africancila.pojo.OrderModel;
import com.belbefen.africancila.ui.ShoppingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ProductTest extends AppTest {

    /**
     * Shared setup: one product under s1 at cost 12.5, with the list loaded.
     */
    private ProductHomeActivity products() {
        signIn("a@x.com", "123456");
        seed("productHome", "p1", "id", "p1", "id_subCategory", "s1", "name", "رز", "cost", "12.5");
        Intent i = new Intent(context, ProductHomeActivity.class).putExtra("idSubCategory", "s1");
        ProductHomeActivity p = Robolectric.buildActivity(ProductHomeActivity.class, i).setup().get();
        idle();
        return p;
    }

    private static Dialog addSheet(ProductHomeActivity p) {
        ((RecyclerView) p.findViewById(R.id.recyclerViewProductHome)).getChildAt(0).findViewById(R.id.addCart).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Cart badge as stored, 0 when none is saved.
     */
    private int badge() {
        return context.getSharedPreferences("cartBadge", 0).getInt("badge", 0);
    }

    @Test
    public void subCategoryProductsAddToCartWithQuantity() {
        signIn("a@x.com", "123456");
        // p2 belongs to s2, so only p1 may be listed under s1.
        seed("subCategory", "s1", "id", "s1", "id_category", "c1", "name", "حبوب");
        seed("productHome", "p1", "id", "p1", "id_subCategory", "s1", "name", "رز", "desc", "أبيض", "cost", "12.5");
        seed("productHome", "p2", "id", "p2", "id_subCategory", "s2", "name", "زيت", "cost", "30");
        Intent i = new Intent(context, SubCategoryActivity.class).putExtra("idCategory", "c1").putExtra("nameCategory", "Food");
        SubCategoryActivity s = Robolectric.buildActivity(SubCategoryActivity.class, i).setup().get();
        idle();
        ((RecyclerView) s.findViewById(R.id.recyclerViewSubCategory)).getChildAt(0).performClick();
        ProductHomeActivity p = Robolectric.buildActivity(ProductHomeActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        idle();
        // The action bar title is the sub-category's name.
        assertEquals("حبوب", p.getSupportActionBar().getTitle());
        assertEquals(1, ((RecyclerView) p.findViewById(R.id.recyclerViewProductHome)).getAdapter().getItemCount());

        Dialog d = addSheet(p);
        // One step up from 1 makes 2, and 2 × 12.5 shows 25.0.
        d.findViewById(R.id.increaseProductLayout).performClick();
        assertEquals("25.0", text(d, R.id.finalCostProductLayout));
        d.findViewById(R.id.addToShopping).performClick();
        idle();
        List<OrderModel> cart = new Database(context).getCarts();
        assertEquals(1, cart.size());
        // Quantity 2 is stored, while price stays the unit cost 12.5.
        assertEquals("p1 رز 2 12.5 أبيض", cart.get(0).getProductID() + " " + cart.get(0).getProductName() + " "
                + cart.get(0).getQuantity() + " " + cart.get(0).getPrice() + " " + cart.get(0).getDesc());
        assertEquals(1, badge());
        assertEquals("Added to the cart", ShadowToast.getTextOfLatestToast());
        // After adding, the screen restarts itself for the same sub-category and finishes.
        Intent again = shadowOf(p).getNextStartedActivity();
        assertEquals("s1", again.getStringExtra("idSubCategory"));
        assertTrue(p.isFinishing());
    }

    @Test
    public void quantityNeverBelowOneAndZeroRefused() {
        Dialog d = addSheet(products());
        // Decreasing at 1 keeps 1; up to 2 and down twice also ends at 1, and the cost returns to
        // 12.5.
        d.findViewById(R.id.decreaseProductLayout).performClick();
        assertEquals("1", text(d, R.id.countProductLayout));
        d.findViewById(R.id.increaseProductLayout).performClick();
        d.findViewById(R.id.decreaseProductLayout).performClick();
        d.findViewById(R.id.decreaseProductLayout).performClick();
        assertEquals("1", text(d, R.id.countProductLayout));
        assertEquals("12.5", text(d, R.id.finalCostProductLayout));
        ((TextView) d.findViewById(R.id.countProductLayout)).setText("0");
        d.findViewById(R.id.addToShopping).performClick();
        assertEquals("Please enter a quantity", ShadowToast.getTextOfLatestToast());
        ((TextView) d.findViewById(R.id.countProductLayout)).setText("");
        d.findViewById(R.id.decreaseProductLayout).performClick();
        d.findViewById(R.id.addToShopping).performClick();
        d.findViewById(R.id.increaseProductLayout).performClick();
        assertEquals("1", text(d, R.id.countProductLayout));
        assertEquals(0, new Database(context).getCarts().size());
    }

    @Test
    public void productInCartIsRefusedAndBadgeNeverBelowZero() {
        // Badge stored as -2 before the screen opens; after one line is added it must read 0,
        // never -1.
        context.getSharedPreferences("cartBadge", 0).edit().putInt("badge", -2).commit();
        ProductHomeActivity p = products();
        ((RecyclerView) p.findViewById(R.id.recyclerViewProductHome)).getChildAt(0).performClick();
        // The details intent is kept for the last part of the test.
        Intent details = shadowOf(p).getNextStartedActivity();
        addSheet(p).findViewById(R.id.addToShopping).performClick();
        idle();
        assertEquals(0, badge());

        // The relaunch intent from the add builds a fresh product screen for the second attempt.
        p = Robolectric.buildActivity(ProductHomeActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        idle();
        // Adding the same product again brings the already-in-cart dialog, whose negative button
        // opens ShoppingActivity.
        addSheet(p);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This product is already in your cart", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(ShoppingActivity.class.getName(), next(p));

        // The details screen refuses the same product too; the cart keeps one line and the badge
        // stays 0.
        DetailsProductHomeActivity a = Robolectric.buildActivity(DetailsProductHomeActivity.class, details).setup().get();
        a.findViewById(R.id.addToShopping).performClick();
        idle();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This product is already in your cart", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, new Database(context).getCarts().size());
        assertEquals(0, badge());
    }
}
