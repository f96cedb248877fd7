/*
 * Checks MainActivity's navigation. It opens on HomeFragment, and the bottom tabs and drawer items
 * swap the fragment in the main container. The toolbar's cart action shows the count saved in
 * cartBadge and opens ShoppingActivity. Last, the home tab's shop-now button starts MainActivity
 * again, and building a screen from that intent must open on CategoryFragment.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.belbefen.africancila.fragment.bottom.category.CategoryFragment;
import com.belbefen.africancila.fragment.bottom.home.HomeFragment;
import com.belbefen.africancila.fragment.bottom.trans.TransFragment;
import com.belbefen.africancila.fragment.drwaer.OfferFragment;
import com.belbefen.africancila.ui.MainActivity;
import com.belbefen.africancila.ui.ShoppingActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Returns whichever fragment is in the main container at the moment.
     */
    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.containerMain);
    }

    @Test
    public void tabsDrawerAndCartBadge() {
        // Written before the activity is built, so the badge already reads 3 when the screen is
        // created.
        context.getSharedPreferences("cartBadge", 0).edit().putInt("badge", 3).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(shown(a) instanceof HomeFragment);
        View cart = ((Toolbar) a.findViewById(R.id.toolbarMain)).getMenu().findItem(R.id.action_showpping).getActionView();
        TextView badge = cart.findViewById(R.id.cart_badge);
        assertEquals("3", badge.getText().toString());
        // With 3 stored, the badge is both set and visible.
        assertEquals(View.VISIBLE, badge.getVisibility());

        a.findViewById(R.id.navTrans).performClick();
        idle();
        assertTrue(shown(a) instanceof TransFragment);
        ((NavigationView) a.findViewById(R.id.navViewMain)).getMenu().performIdentifierAction(R.id.navOffer, 0);
        idle();
        assertTrue(shown(a) instanceof OfferFragment);
        cart.performClick();
        // next takes this launch, so the intent read below is the shop-now one.
        assertEquals(ShoppingActivity.class.getName(), next(a));

        // HomeFragment's "shop now" opens the main screen on the categories tab.
        a.findViewById(R.id.navHome).performClick();
        idle();
        a.findViewById(R.id.orderPintProduct).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Building from the captured intent checks that a new main screen honours whatever the
        // intent carries to select the categories tab.
        MainActivity b = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        assertTrue(shown(b) instanceof CategoryFragment);
    }
}
