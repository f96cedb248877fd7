/*
 * Exercises the pint tab of MainActivity and ProductPintActivity. The category list shows the
 * English name, and a category opens its products in a ViewPager. Reserving the page shown writes
 * one pintReservation document with the user, code and image, and confirming the second dialog
 * leads back to MainActivity. The second test checks that both lists keep every item, once each,
 * after their screens stop and start again.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belbefen.africancila.fragment.bottom.pint.ProductPintActivity;
import com.belbefen.africancila.ui.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

public class PintTest extends AppTest {

    @Test
    public void reservesTheShownProductOfTheChosenCategory() {
        String uid = signIn("sami@x.com", "123456");
        saveLanguage("en");
        // q1 and q2 belong to p1 and q3 to another category, so the pager gets 2 pages.
        seed("categoryPint", "p1", "id", "p1", "name", "لوحات", "nameEN", "Boards", "imageUrl", "x");
        seed("ProductPint", "q1", "id", "q1", "idCategory", "p1", "code", "A1", "imageUrl", "i1");
        seed("ProductPint", "q2", "id", "q2", "idCategory", "p1", "code", "A2", "imageUrl", "i2");
        seed("ProductPint", "q3", "id", "q3", "idCategory", "p9", "code", "B1", "imageUrl", "i3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavMain)).setSelectedItemId(R.id.navPint);
        idle();
        RecyclerView list = main.findViewById(R.id.recyclerViewPintCategory);
        // Measuring and laying out the list creates its rows so they can be read and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Boards", ((TextView) list.getChildAt(0).findViewById(R.id.textItemCategoryPint)).getText().toString());
        list.getChildAt(0).performClick();

        // The category click starts the product screen; its intent is replayed to build it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ProductPintActivity pint = Robolectric.buildActivity(ProductPintActivity.class, intent).setup().get();
        idle();
        assertEquals("Boards", ((TextView) pint.findViewById(R.id.titlePintProduct)).getText().toString());
        ViewPager pager = pint.findViewById(R.id.imagePintProduct);
        assertEquals(2, pager.getAdapter().getCount());
        pint.findViewById(R.id.rightViewPintProduct).performClick();
        // A second of main-looper time lets the arrow's page slide run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // the frame that ends the page's slide
        pint.findViewById(R.id.orderPintProduct).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List<DocumentSnapshot> docs = docs("pintReservation");
        assertEquals(1, docs.size());
        // The reservation names the signed-in user, the code A1 and its image i1.
        assertEquals(uid, docs.get(0).getString("idUser"));
        assertEquals("A1", docs.get(0).getString("code"));
        assertEquals("i1", docs.get(0).getString("imageSelected"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), next(pint));
    }

    @Test
    public void listsStayWholeWhenTheScreensStopAndStartAgain() {
        signIn("sami@x.com", "123456");
        seed("categoryPint", "p1", "id", "p1", "name", "A", "imageUrl", "x");
        seed("ProductPint", "q1", "id", "q1", "idCategory", "p1", "code", "A1", "imageUrl", "i1");
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) m.get().findViewById(R.id.bottomNavMain)).setSelectedItemId(R.id.navPint);
        // The idCategory extra selects p1 without going through the category list.
        Intent i = new Intent(context, ProductPintActivity.class).putExtra("idCategory", "p1");
        ActivityController<ProductPintActivity> p = Robolectric.buildActivity(ProductPintActivity.class, i).setup();
        idle();
        m.pause().stop();
        p.pause().stop();
        // p2 and q2 are written while both screens are stopped, p3 and q3 after they resume; each
        // list must end at 3, each item counted once.
        seed("categoryPint", "p2", "id", "p2", "name", "B", "imageUrl", "x");
        seed("ProductPint", "q2", "id", "q2", "idCategory", "p1", "code", "A2", "imageUrl", "i2");
        m.restart().resume();
        p.restart().resume();
        idle();
        seed("categoryPint", "p3", "id", "p3", "name", "C", "imageUrl", "x");
        seed("ProductPint", "q3", "id", "q3", "idCategory", "p1", "code", "A3", "imageUrl", "i3");
        assertEquals(3, ((RecyclerView) m.get().findViewById(R.id.recyclerViewPintCategory)).getAdapter().getItemCount());
        assertEquals(3, ((ViewPager) p.get().findViewById(R.id.imagePintProduct)).getAdapter().getCount());
    }
}
