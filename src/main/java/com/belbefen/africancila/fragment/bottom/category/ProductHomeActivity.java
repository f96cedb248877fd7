/*
 * Lists products live from Firestore and lets the user search them and open the cart. onStart
 * reads the cart count and, for a signed-in user, calls getData, which subscribes to the
 * "productHome" collection newest first and keeps only matching documents. onStop drops the
 * subscription and resets isFirstPageFirstLoad, so the next first snapshot rebuilds the list
 * instead of extending it. The search box filters through the adapter.
 */
package com.belbefen.africancila.fragment.bottom.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.belbefen.africancila.R;
import com.belbefen.africancila.adapter.ProductAdapter;
import com.belbefen.africancila.pojo.ProductModel;
import com.belbefen.africancila.ui.ShoppingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Products of the sub-category in the extra "idSubCategory" (all products when it is absent),
 * with a search box and a cart badge in the toolbar.
 */
public class ProductHomeActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;
    private ProgressBar progressBar;
    private List<ProductModel> modelList;
    private ProductAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while the next snapshot is a full load: the list is cleared and rows are appended in
     * query order. After that, newly added documents are inserted at the top, since the query is
     * newest first.
     */
    private boolean isFirstPageFirstLoad = true;
    /**
     * Live query handle; it is removed before each resubscribe and in onStop, so at most one
     * listener feeds modelList.
     */
    private ListenerRegistration listenerRegistration;
    /**
     * Cart item count from the "cartBadge" preferences, refreshed in every onStart.
     */
    private int budge;
    /**
     * Null until the options menu is built, which can come after onStart; setupBudge checks for
     * that.
     */
    private TextView textCartItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_home);
        recyclerView = findViewById(R.id.recyclerViewProductHome);
        progressBar = findViewById(R.id.progressbarProductHome);
        swipeRefreshLayout = findViewById(R.id.swipe);
        Toolbar toolbar = findViewById(R.id.toolbarProductHome);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("nameCategory"));
        toolbar.setNavigationOnClickListener(view -> finish());
        modelList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.back1), getResources().getColor(R.color.back4), getResources().getColor(R.color.back2), getResources().getColor(R.color.back3));
        // A pull forces a full reload; the swipe spinner stops at once and the progress bar covers
        // the wait.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            isFirstPageFirstLoad = true;
            getData();
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        String idSubCategory = getIntent().getStringExtra("idSubCategory");
        // Dropping the old registration first keeps a refresh from adding a second listener that
        // would append every product twice.
        if (listenerRegistration != null) listenerRegistration.remove();
        // The whole collection is queried and sorted by timestamp, and the sub-category filter
        // runs on the device, so non-matching documents are still downloaded.
        listenerRegistration = firestore.collection("productHome").orderBy("timestamp", Query.Direction.DESCENDING).addSnapshotListener((value, error) -> {
            // On an error the snapshot is ignored and the progress bar stays visible.
            if (error == null) {
                if (isFirstPageFirstLoad) {
                    modelList.clear();
                }
                // The first snapshot reports every document as ADDED, so this loop fills the whole
                // list. Later snapshots carry only changes, and modified or removed documents are
                // not applied.
                for (DocumentChange doc : value.getDocumentChanges()) {
                    if (doc.getType() == DocumentChange.Type.ADDED) {
                        // Without "idSubCategory" (opened from the offers) every product is listed.
                        if (idSubCategory == null || idSubCategory.equals(doc.getDocument().getString("id_subCategory"))) {
                            ProductModel model = doc.getDocument().toObject(ProductModel.class);
                            if (isFirstPageFirstLoad) {
                                modelList.add(model);
                            } else {
                                modelList.add(0, model);
                            }
                            // The adapter is rebuilt for each matching document; the search
                            // listener reads the field, so it reaches the newest one.
                            adapter = new ProductAdapter(modelList, ProductHomeActivity.this);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Also reached when the collection is empty. The dialog's only exit closes the screen.
                if (modelList.size() < 1) {
                    new AlertDialog.Builder(ProductHomeActivity.this)
                            .setMessage("لا توجد منتجات")
                            .setCancelable(false)
                            .setPositiveButton("تم", (dialog, which) -> {
                                finish();
                            })
                            .create().show();
                }
                progressBar.setVisibility(View.GONE);
                isFirstPageFirstLoad = false;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listenerRegistration != null) listenerRegistration.remove();
        // Restarting resubscribes in onStart, and Firestore replays every document as ADDED; this
        // flag makes that replay clear the list first.
        isFirstPageFirstLoad = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on each start, so a count changed while this screen was stopped shows on return.
        budge = getSharedPreferences("cartBadge", Context.MODE_PRIVATE).getInt("badge", 0);
        setupBudge();
        if (firebaseAuth.getCurrentUser() != null) {
            getData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setImeOptions(EditorInfo.IME_ACTION_NONE);
        searchView.setQueryHint(getString(R.string.searchProductHome));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The adapter is null until the first matching product arrives, so typing before
                // then does nothing.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                return false;
            }
        });
        final MenuItem menuItem = menu.findItem(R.id.action_showpping);
        // The cart item uses a custom action view, which does not send its clicks to
        // onOptionsItemSelected on its own, so the listener below forwards them.
        View actionView = MenuItemCompat.getActionView(menuItem);
        textCartItemCount = actionView.findViewById(R.id.cart_badge);
        // Called again here because onStart may have run before the menu existed, while the badge
        // view was still null.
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
        return false;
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
