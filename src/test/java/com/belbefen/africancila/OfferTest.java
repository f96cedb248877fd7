/*
 * Exercises the offers screen reached through MainActivity's drawer. Only products flagged isOffer
 * true are listed, with English text once English is saved. Adding a row opens a sheet, writes a
 * cart line and badge 1, starts ProductHomeActivity and finishes MainActivity. The second test
 * shows that a product with no isOffer field is left out and that the list neither loses nor
 * repeats rows across a stop and restart.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.africancila.database.Database;
import com.belbefen.africancila.fragment.bottom.category.ProductHomeActivity;
import com.belbefen.africancila.pojo.OrderModel;
import com.belbefen.africancila.ui.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OfferTest extends AppTest {

    @Test
    public void offersListOnlyOfferProductsAndAddToCart() {
        signIn("a@x.com", "123456");
        // With English saved, the row and sheet must show nameEN and unitEN rather than the Arabic
        // fields.
        saveLanguage("en");
        seed("productHome", "p1", "id", "p1", "name", "رز", "nameEN", "Rice", "desc", "أبيض", "descEN", "White",
                "cost", "10", "unit", "كيلو", "unitEN", "kg", "isOffer", true);
        // p2 is flagged false, so the adapter must hold p1 alone.
        seed("productHome", "p2", "id", "p2", "name", "زيت", "cost", "30", "isOffer", false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) a.findViewById(R.id.navViewMain)).getMenu().performIdentifierAction(R.id.navOffer, 0);
        idle();
        RecyclerView rv = a.findViewById(R.id.recyclerViewOffer);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.getChildAt(0);
        assertEquals("Rice", ((TextView) row.findViewById(R.id.textItemProductHome)).getText().toString());

        row.findViewById(R.id.addCart).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("kg", ((TextView) d.findViewById(R.id.unitProductLayout)).getText().toString());
        d.findViewById(R.id.addToShopping).performClick();
        idle();
        // The line keeps the product id, English name and description, the default quantity 1 and
        // cost 10 as price.
        OrderModel line = new Database(context).getCarts().get(0);
        assertEquals("p1 Rice 1 10 White", line.getProductID() + " " + line.getProductName() + " " + line.getQuantity()
                + " " + line.getPrice() + " " + line.getDesc());
        assertEquals(1, context.getSharedPreferences("cartBadge", 0).getInt("badge", 0));
        // Adding starts ProductHomeActivity and finishes MainActivity.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aProductWithoutTheFlagIsNoOfferAndOffersStayWholeAfterAStop() {
        signIn("a@x.com", "123456");
        seed("productHome", "p1", "id", "p1", "name", "A", "cost", "1", "isOffer", true);
        // p2 has no isOffer field at all and still must not be listed.
        seed("productHome", "p2", "id", "p2", "name", "B", "cost", "1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) c.get().findViewById(R.id.navViewMain)).getMenu().performIdentifierAction(R.id.navOffer, 0);
        idle();
        c.pause().stop();
        // p3 is written while the screen is stopped, so the restart has to pick it up.
        seed("productHome", "p3", "id", "p3", "name", "C", "cost", "1", "isOffer", true);
        c.restart().resume();
        idle();
        seed("productHome", "p4", "id", "p4", "name", "D", "cost", "1", "isOffer", true);
        // The expected 3 are p1, p3 and p4: the restart must neither drop nor duplicate rows, and
        // p4, written after resuming, must still arrive.
        assertEquals(3, ((RecyclerView) c.get().findViewById(R.id.recyclerViewOffer)).getAdapter().getItemCount());
    }
}
