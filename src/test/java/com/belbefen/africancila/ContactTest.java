/*
 * Checks the drawer's contact page, whose buttons each start a dial or view intent, and the
 * notifications page. open builds MainActivity and fires a drawer item. tap clicks the given
 * buttons in turn and records the action, data and any target package of each intent started, so a
 * whole page compares as one string. By default Robolectric starts intents without checking that a
 * handler exists, so the app links show; the second test registers only a browser for https, turns
 * activity checking on and expects the web links instead.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.belbefen.africancila.ui.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** The drawer's contact page (its hand-offs to other apps) and notifications page. */
public class ContactTest extends AppTest {

    /**
     * Set by open and read by tap and the notifications test, so each test must call open first.
     */
    private MainActivity main;

    @Test
    public void eachButtonHandsOffToItsApp() {
        open(R.id.navContact);
        // The entries must follow the order of the buttons passed to tap.
        assertEquals("[android.intent.action.DIAL tel:+200000000000,"
                + " android.intent.action.VIEW https://api.whatsapp.com/send?phone=++200000000000,"
                + " android.intent.action.VIEW fb://page/000000000000000,"
                + " android.intent.action.VIEW https://instagram.com/_u/example.page com.instagram.android,"
                + " android.intent.action.VIEW http://www.company.example/,"
                + " android.intent.action.VIEW http://maps.google.com/maps?daddr=30.0000000,31.0000000,"
                + " android.intent.action.VIEW http://maps.google.com/maps?daddr=30.0000000,31.0000000,"
                + " android.intent.action.VIEW http://maps.google.com/maps?daddr=30.1000000,31.1000000]",
                tap(R.id.call, R.id.whats, R.id.fb, R.id.insta, R.id.website, R.id.companyMap, R.id.map, R.id.companyStoreMap));
    }

    @Test
    public void withoutTheFacebookOrInstagramAppTheirPagesOpenInTheBrowser() {
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        // Registers an activity that takes VIEW with the https scheme, so only web links can be
        // handled.
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);
        // With activity checking on, an intent that no activity handles cannot be started, and the
        // page then has to fall back to its https link.
        shadowOf((Application) context).checkActivities(true);
        open(R.id.navContact);
        assertEquals("[android.intent.action.VIEW https://www.facebook.com/000000000000000,"
                + " android.intent.action.VIEW https://instagram.com/example.page]", tap(R.id.fb, R.id.insta));
    }

    @Test
    public void notificationsPageShowsThereAreNone() {
        open(R.id.navNotification);
        // The notifications fragment's root view is itself a TextView, hence the cast.
        TextView page = (TextView) main.getSupportFragmentManager().findFragmentById(R.id.containerMain).getView();
        assertEquals(context.getString(R.string.noNotifications), page.getText().toString());
    }

    private void open(int drawerItem) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navViewMain)).getMenu().performIdentifierAction(drawerItem, 0);
        idle();
    }

    private String tap(int... buttons) {
        List<String> started = new ArrayList<>();
        for (int button : buttons) {
            main.findViewById(button).performClick();
            // Every tap must start an intent; a button that started none would leave null here and
            // fail with a NullPointerException on the next line.
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The package is appended only when one is set, as for the app-targeted link.
            started.add(intent.getAction() + " " + intent.getData() + (intent.getPackage() == null ? "" : " " + intent.getPackage()));
        }
        return started.toString();
    }
}
