/*
 * Opens the main screen on its home tab and checks the live user count label and the room pager
 * with its left and right arrow buttons.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belbefen.africancila.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    @Test
    public void pagerAndUserCount() {
        signIn("a@x.com", "123456");
        seed("user", "u2", "name", "B");
        seed("user", "u3", "name", "C");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TextView count = a.findViewById(R.id.countUser);
        // Three user documents exist at this point: the signed-in user plus u2 and u3.
        assertEquals("Number of users: 1114", count.getText().toString());
        seed("user", "u4", "name", "D");
        // There is no idle or rebuild in between: seed's own idle delivers the new document to the
        // listener, and the count rises by one.
        assertEquals("Number of users: 1115", count.getText().toString());

        ViewPager pager = a.findViewById(R.id.view_pagerRoom);
        assertEquals(7, pager.getAdapter().getCount());
        a.findViewById(R.id.leftViewPagerRoom).performClick();
        // Left on the first page stays at 0, and right then moves to 1.
        assertEquals(0, pager.getCurrentItem());
        a.findViewById(R.id.rightViewPagerRoom).performClick();
        assertEquals(1, pager.getCurrentItem());
    }
}
