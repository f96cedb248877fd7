/*
 * Covers browsing by category: the main screen's category tab lists categoryHome documents, and
 * tapping one opens SubCategoryActivity for that id, whose rows are the subCategory documents with
 * a matching id_category. Each test seeds Firestore, builds the screen with Robolectric, drains
 * the looper and reads counts and row text from the RecyclerView. Other tests check the toolbar
 * search on subcategories and products, that an empty list shows a dialog whose button finishes
 * the screen, and that lists stay whole after the screens stop and start again.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.africancila.fragment.bottom.category.ProductHomeActivity;
import com.belbefen.africancila.fragment.bottom.subCategory.SubCategoryActivity;
import com.belbefen.africancila.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CategoryTest extends AppTest {

    /**
     * Finds the TextView with the given id inside the row-th laid-out child, so row is a child
     * position on screen rather than an adapter position.
     */
    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Builds the launch intent SubCategoryActivity reads its category id and name from; the name
     * is fixed to Food here.
     */
    private Intent subCategories(String id) {
        return new Intent(context, SubCategoryActivity.class).putExtra("idCategory", id).putExtra("nameCategory", "Food");
    }

    private static void search(Activity a, int toolbar, String query, RecyclerView rv, int expected) throws InterruptedException {
        ((SearchView) ((Toolbar) a.findViewById(toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        // Filtering may finish away from the main thread, so this polls up to 500 times, 5 ms
        // apart (about 2.5 s at most), draining the looper each time until the count matches. The
        // assert below then reports the count that was reached.
        for (int i = 0; i < 500 && rv.getAdapter().getItemCount() != expected; i++) {
            Thread.sleep(5);
            idle();
        }
        assertEquals(expected, rv.getAdapter().getItemCount());
    }

    @Test
    public void categoryOpensItsSubCategories() {
        signIn("a@x.com", "123456");
        saveLanguage("en");
        seed("categoryHome", "c1", "id", "c1", "name", "خضار", "nameEN", "Vegetables", "imageUrl", "x");
        seed("categoryHome", "c2", "id", "c2", "name", "فاكهة", "nameEN", "Fruits", "imageUrl", "x");
        seed("subCategory", "s1", "id", "s1", "id_category", "c1", "name", "طماطم", "nameEN", "Tomato");
        seed("subCategory", "s2", "id", "s2", "id_category", "c2", "name", "تفاح", "nameEN", "Apple");
        // setup runs create, start and resume, so the screen is live before the tab is clicked.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.navCategory).performClick();
        idle();
        RecyclerView rv = a.findViewById(R.id.recyclerViewHomeCategory);
        assertEquals(2, rv.getAdapter().getItemCount());
        // With language en the rows show nameEN. Row 1 holds c1, seeded first, so the newer c2
        // (Fruits) is row 0.
        assertEquals("Vegetables", text(rv, 1, R.id.textItemPager));
        rv.getChildAt(1).performClick();

        // The click only records an intent; building SubCategoryActivity from it is what carries
        // c1 across.
        SubCategoryActivity s = Robolectric.buildActivity(SubCategoryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        // In en the title is the English category name, as in the list row.
        assertEquals("Vegetables", s.getSupportActionBar().getTitle());
        rv = s.findViewById(R.id.recyclerViewSubCategory);
        // Only s1 has id_category c1, so s2 under c2 is left out.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Tomato", text(rv, 0, R.id.textSubCategory));
    }

    @Test
    public void searchFiltersSubCategoriesAndProductsByName() throws InterruptedException {
        signIn("a@x.com", "123456");
        seed("subCategory", "s1", "id", "s1", "id_category", "c1", "name", "Red Tomato");
        seed("subCategory", "s2", "id", "s2", "id_category", "c1", "name", "Potato");
        seed("subCategory", "s3", "id", "s3", "id_category", "c1", "name", "Apple");
        // s4 has no name field, only nameEN, yet the empty query below still counts it and the
        // other queries do not fail on it.
        seed("subCategory", "s4", "id", "s4", "id_category", "c1", "nameEN", "Leek");
        seed("productHome", "p1", "id", "p1", "id_subCategory", "s1", "name", "Rice", "cost", "1");
        seed("productHome", "p2", "id", "p2", "id_subCategory", "s1", "name", "Brown Rice", "cost", "1");
        seed("productHome", "p3", "id", "p3", "id_subCategory", "s1", "name", "Oil", "cost", "1");
        // p4 has no name either, like s4.
        seed("productHome", "p4", "id", "p4", "id_subCategory", "s1", "cost", "1");
        SubCategoryActivity s = Robolectric.buildActivity(SubCategoryActivity.class, subCategories("c1")).setup().get();
        idle();
        RecyclerView rv = s.findViewById(R.id.recyclerViewSubCategory);
        // The query is trimmed and matched without regard to case inside name. "to" matches Red
        // Tomato and Potato, giving 2, while Apple and the nameless Leek drop out.
        search(s, R.id.toolbarSubCategory, " TO ", rv, 2);
        search(s, R.id.toolbarSubCategory, "red", rv, 1);
        // An empty query brings back all four, s4 included.
        search(s, R.id.toolbarSubCategory, "", rv, 4);

        Intent i = new Intent(context, ProductHomeActivity.class).putExtra("idSubCategory", "s1");
        ProductHomeActivity p = Robolectric.buildActivity(ProductHomeActivity.class, i).setup().get();
        idle();
        rv = p.findViewById(R.id.recyclerViewProductHome);
        // "rice" matches Rice and Brown Rice. The blank query " " trims to empty and shows all
        // four again.
        search(p, R.id.toolbarProductHome, "rice", rv, 2);
        search(p, R.id.toolbarProductHome, "oil", rv, 1);
        search(p, R.id.toolbarProductHome, " ", rv, 4);
    }

    @Test
    public void emptyListsSayItAndCloseTheScreen() {
        signIn("a@x.com", "123456");
        // s1 belongs to c1, so opening c2 finds no subcategories.
        seed("subCategory", "s1", "id", "s1", "id_category", "c1", "name", "Rice");
        SubCategoryActivity s = Robolectric.buildActivity(SubCategoryActivity.class, subCategories("c2")).setup().get();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("لا توجد اقسام", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The positive button of the empty-list dialog is what finishes the screen.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(s.isFinishing());

        // No productHome document exists at all, so the product list for s1 is empty too.
        Intent i = new Intent(context, ProductHomeActivity.class).putExtra("idSubCategory", "s1");
        ProductHomeActivity p = Robolectric.buildActivity(ProductHomeActivity.class, i).setup().get();
        idle();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("لا توجد منتجات", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(p.isFinishing());
    }

    @Test
    public void listsStayWholeWhenTheScreensStopAndStartAgain() {
        signIn("a@x.com", "123456");
        seed("categoryHome", "c1", "id", "c1", "name", "A");
        seed("subCategory", "s1", "id", "s1", "id_category", "c1", "name", "A");
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
        m.get().findViewById(R.id.navCategory).performClick();
        ActivityController<SubCategoryActivity> s = Robolectric.buildActivity(SubCategoryActivity.class, subCategories("c1")).setup();
        idle();
        // Both screens are stopped before the next writes, so they must catch up when they
        // restart.
        m.pause().stop();
        s.pause().stop();
        seed("categoryHome", "c2", "id", "c2", "name", "B");
        seed("subCategory", "s2", "id", "s2", "id_category", "c1", "name", "B");
        m.restart().resume();
        s.restart().resume();
        idle();
        // These writes arrive while both screens are running again. Three rows each means every
        // document shows once, none lost while stopped and none shown twice.
        seed("categoryHome", "c3", "id", "c3", "name", "C");
        seed("subCategory", "s3", "id", "s3", "id_category", "c1", "name", "C");
        // There is no idle after the last seed because seed itself idles, and that delivers the
        // update.
        assertEquals(3, ((RecyclerView) m.get().findViewById(R.id.recyclerViewHomeCategory)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) s.get().findViewById(R.id.recyclerViewSubCategory)).getAdapter().getItemCount());
    }
}
