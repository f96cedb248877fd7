/*
 * Hosts the main navigation: the bottom bar and the drawer both swap fragments into one container
 * through setFragment, and the toolbar shows a cart shortcut with a count. onCreate wires the
 * drawer toggle and both listeners, then selects the starting tab, which runs the bottom listener
 * and loads the first fragment. onStart and onCreateOptionsMenu each refresh the badge, because
 * the menu can be built after the first onStart and only onStart runs on a return.
 */
package com.belbefen.africancila.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.belbefen.africancila.R;
import com.belbefen.africancila.fragment.bottom.category.CategoryFragment;
import com.belbefen.africancila.fragment.bottom.home.HomeFragment;
import com.belbefen.africancila.fragment.bottom.pint.PintFragment;
import com.belbefen.africancila.fragment.bottom.trans.TransFragment;
import com.belbefen.africancila.fragment.drwaer.ContactFragment;
import com.belbefen.africancila.fragment.drwaer.NotificationFragment;
import com.belbefen.africancila.fragment.drwaer.OfferFragment;
import com.belbefen.africancila.fragment.drwaer.ProfileFragment;
import com.belbefen.africancila.fragment.drwaer.RateFragment;
import com.belbefen.africancila.fragment.drwaer.myOrder.MyOrderFragment;

/**
 * Main screen: four bottom tabs and six drawer screens shown in one container, with the cart
 * badge in the toolbar. The extra "naveProduct" = 1 opens on the categories tab.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private int budge;
    private TextView textCartItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawerLayout);
        // The toggle links the toolbar's navigation button to the drawer; syncState sets its icon
        // to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawerOpen, R.string.drawerClose);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavMain);
        // Any item other than the first three opens TransFragment, so a new bottom item needs its
        // own branch.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.navHome) {
                setFragment(new HomeFragment());
            } else if (id == R.id.navCategory) {
                setFragment(new CategoryFragment());
            } else if (id == R.id.navPint) {
                setFragment(new PintFragment());
            } else {
                setFragment(new TransFragment());
            }
            return true;
        });

        NavigationView navigationView = findViewById(R.id.navViewMain);
        // Any item not matched above opens NotificationFragment, and the drawer closes after every
        // choice.
        navigationView.setNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.navProfile) {
                setFragment(new ProfileFragment());
            } else if (id == R.id.navMyOrder) {
                setFragment(new MyOrderFragment());
            } else if (id == R.id.navOffer) {
                setFragment(new OfferFragment());
            } else if (id == R.id.navRate) {
                setFragment(new RateFragment());
            } else if (id == R.id.navContact) {
                setFragment(new ContactFragment());
            } else {
                setFragment(new NotificationFragment());
            }
            drawerLayout.closeDrawers();
            return true;
        });

        // This must come after the listener is set, because selecting the item calls it and loads
        // the first fragment. Only the value 1 opens categories; a missing extra reads as 0 and
        // opens home.
        bottomNavigationView.setSelectedItemId(getIntent().getIntExtra("naveProduct", 0) == 1 ? R.id.navCategory : R.id.navHome);
    }

    /**
     * Each call replaces the container's content with a new fragment and adds nothing to the back
     * stack, so Back leaves the activity instead of returning to the previous screen.
     */
    private void setFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.containerMain, fragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on every start, so a count changed while this screen was stopped shows on
        // return.
        budge = getSharedPreferences("cartBadge", Context.MODE_PRIVATE).getInt("badge", 0);
        setupBudge();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The shared menu also carries a search item, which this screen does not use.
        menu.findItem(R.id.action_search).setVisible(false);
        final MenuItem menuItem = menu.findItem(R.id.action_showpping);
        // A custom action view does not pass its clicks to onOptionsItemSelected on its own, so
        // the listener below forwards them.
        View actionView = MenuItemCompat.getActionView(menuItem);
        textCartItemCount = actionView.findViewById(R.id.cart_badge);
        // The badge view exists only from this point, so the count read in onStart is applied
        // again.
        setupBudge();
        actionView.setOnClickListener(v -> onOptionsItemSelected(menuItem));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_showpping) {
            startActivity(new Intent(this, ShoppingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Zero hides the badge; other counts show at most 99.
     */
    private void setupBudge() {
        if (textCartItemCount != null) {
            if (budge == 0) {
                textCartItemCount.setVisibility(View.GONE);
            } else {
                textCartItemCount.setText(String.valueOf(Math.min(budge, 99)));
                textCartItemCount.setVisibility(View.VISIBLE);
            }
        }
    }
}
