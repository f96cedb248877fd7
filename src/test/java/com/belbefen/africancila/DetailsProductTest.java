/*
 * Walks from a product list into a product's details and through the add-to-cart dialog. The first
 * test seeds a product with local and English fields, opens it in English, raises the quantity
 * twice and adds it, then checks the saved cart line, the cart badge preference and the
 * confirmation dialog. The second builds the details screen straight from an intent, empties the
 * quantity field and checks that adding is refused with a toast and writes nothing.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.africancila.database.Database;
import com.belbefen.africancila.fragment.bottom.category.DetailsProductHomeActivity;
import com.belbefen.africancila.fragment.bottom.category.ProductHomeActivity;
import com.belbefen.africancila.pojo.OrderModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailsProductTest extends AppTest {

    @Test
    public void detailsShowProductAndAddItWithQuantity() {
        signIn("a@x.com", "123456");
        // With en, the screens pick nameEN, descEN and unitEN over the local fields.
        saveLanguage("en");
        seed("productHome", "p1", "id", "p1", "id_subCategory", "s1", "name", "رز", "nameEN", "Rice", "desc", "أبيض",
                "descEN", "White", "cost", "12.5", "unit", "كيلو", "unitEN", "kg", "imageUrl0", "x");
        Intent i = new Intent(context, ProductHomeActivity.class).putExtra("idSubCategory", "s1");
        ProductHomeActivity p = Robolectric.buildActivity(ProductHomeActivity.class, i).setup().get();
        idle();
        ((RecyclerView) p.findViewById(R.id.recyclerViewProductHome)).getChildAt(0).performClick();

        DetailsProductHomeActivity a = Robolectric.buildActivity(DetailsProductHomeActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        assertEquals("Rice", ((TextView) a.findViewById(R.id.nameProductDetails)).getText().toString());
        assertEquals("White", ((TextView) a.findViewById(R.id.descProductDetails)).getText().toString());
        // The cost is shown as the seeded 12.5 with the LE suffix.
        assertEquals("12.5 LE", ((TextView) a.findViewById(R.id.costProductDetails)).getText().toString());
        a.findViewById(R.id.addToShopping).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("kg", ((TextView) d.findViewById(R.id.unitProductLayout)).getText().toString());
        // Two increases take the quantity from 1 to 3, so the final cost is 3 × 12.5 = 37.5.
        d.findViewById(R.id.increaseProductLayout).performClick();
        d.findViewById(R.id.increaseProductLayout).performClick();
        assertEquals("37.5", ((TextView) d.findViewById(R.id.finalCostProductLayout)).getText().toString());
        d.findViewById(R.id.addToShopping).performClick();
        idle();

        // The cart line keeps the English name and description, quantity 3 and the unit price
        // 12.5, not the 37.5 total.
        OrderModel line = new Database(context).getCarts().get(0);
        assertEquals("p1 Rice 3 12.5 White", line.getProductID() + " " + line.getProductName() + " " + line.getQuantity()
                + " " + line.getPrice() + " " + line.getDesc());
        // After one add the badge reads 1, although the quantity added was 3.
        assertEquals(1, context.getSharedPreferences("cartBadge", 0).getInt("badge", 0));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Added to the cart", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anEmptiedQuantityAsksForOneAndAddsNothing() {
        // Only id and cost are passed, which is enough to open the quantity dialog.
        Intent i = new Intent(context, DetailsProductHomeActivity.class).putExtra("id", "p1").putExtra("cost", "10");
        DetailsProductHomeActivity a = Robolectric.buildActivity(DetailsProductHomeActivity.class, i).setup().get();
        a.findViewById(R.id.addToShopping).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText count = d.findViewById(R.id.countProductLayout);
        d.findViewById(R.id.increaseProductLayout).performClick();
        count.setText("");
        // Decrease on an empty field must not throw; the test only requires that adding is then
        // refused and a later increase ends on 1.
        d.findViewById(R.id.decreaseProductLayout).performClick();
        d.findViewById(R.id.addToShopping).performClick();
        // With the quantity empty, adding shows the countOrder toast and writes no cart line.
        assertEquals(context.getString(R.string.countOrder), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new Database(context).getCarts().size());
        d.findViewById(R.id.increaseProductLayout).performClick();
        assertEquals("1", count.getText().toString());
    }
}
