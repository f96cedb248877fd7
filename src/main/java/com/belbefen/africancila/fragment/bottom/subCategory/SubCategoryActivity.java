/*
 * Shows a two-column grid of the sub-categories whose category id arrives in the intent extra
 * "idCategory", with the toolbar titled from "nameCategory". A live Firestore listener on the
 * "subCategory" collection, ordered by timestamp with the newest first, feeds the grid. The
 * listener is attached in onStart when a user is signed in, reattached by swipe-to-refresh, and
 * removed in onStop. The isFirstPageFirstLoad flag, shared by all three, decides whether a
 * snapshot rebuilds the list or prepends to it. Search text filters the current adapter, and the
 * cart badge is drawn from onStart and from menu creation, whichever runs last.
 */
package com.belbefen.africancila.fragment.bottom.subCategory;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.belbefen.africancila.R;
import com.belbefen.africancila.adapter.SubCategoryAdapter;
import com.belbefen.africancila.pojo.SubCategoryModel;
import com.belbefen.africancila.ui.ShoppingActivity;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;
    private ProgressBar progressBar;
    private List<SubCategoryModel> modelList;
    private SubCategoryAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListenerRegistration listenerRegistration;
    /**
     * When true, the next snapshot counts as a full load: the list is cleared and matches are
     * appended in query order. After that, each ADDED match goes to index 0, which keeps the
     * newest on top because the query sorts by descending timestamp.
     */
    private boolean isFirstPageFirstLoad = true;
    /**
     * Cart item count read from the "cartBadge" preferences in onStart and drawn by setupBudge.
     */
    private int budge;
    private TextView textCartItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        recyclerView = findViewById(R.id.recyclerViewSubCategory);
        progressBar = findViewById(R.id.progressbarSubCategory);
        swipeRefreshLayout = findViewById(R.id.swipe);
        Toolbar toolbar = findViewById(R.id.toolbarSubCategory);
        setSupportActionBar(toolbar);
        String name = getIntent().getStringExtra("nameCategory");
        getSupportActionBar().setTitle(name);
        toolbar.setNavigationOnClickListener(view -> finish());
        modelList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.back1), getResources().getColor(R.color.back4), getResources().getColor(R.color.back2), getResources().getColor(R.color.back3));
        // The flag is reset so that the first snapshot of the reattached listener replaces the
        // list instead of prepending copies of rows already shown. The swipe spinner stops at
        // once, and progressBar shows the loading state instead.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            isFirstPageFirstLoad = true;
            getData();
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * The previous registration is removed first so that only one listener feeds modelList.
     * Otherwise each refresh or onStart would add another listener, and every match would be
     * inserted once per listener.
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        String idCategory = getIntent().getStringExtra("idCategory");
        if (listenerRegistration != null) listenerRegistration.remove();
        // The query reads every sub-category, and filtering by category happens on the client by
        // comparing each document's id_category field with idCategory.
        listenerRegistration = firestore.collection("subCategory").orderBy("timestamp", Query.Direction.DESCENDING).addSnapshotListener((value, error) -> {
            if (error == null) {
                if (!value.isEmpty()) {
                    if (isFirstPageFirstLoad) {
                        modelList.clear();
                    }
                    // Only ADDED changes are handled, so edits and deletions do not change the
                    // list until the next full load. On a listener's first snapshot, every
                    // existing document arrives as ADDED.
                    for (DocumentChange doc : value.getDocumentChanges()) {
                        if (doc.getType() == DocumentChange.Type.ADDED) {
                            String id = doc.getDocument().getString("id_category");
                            if (idCategory.equals(id)) {
                                SubCategoryModel subCategoryModel = doc.getDocument().toObject(SubCategoryModel.class);
                                if (isFirstPageFirstLoad) {
                                    modelList.add(subCategoryModel);
                                } else {
                                    modelList.add(0, subCategoryModel);
                                }
                                // A new adapter over the same list is installed for each matching
                                // document, and the search listener filters whichever adapter is
                                // current at that moment.
                                adapter = new SubCategoryAdapter(modelList, SubCategoryActivity.this);
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Reached when the collection has documents but none has matched this category
                    // yet. The dialog cannot be dismissed by back or an outside touch, and its
                    // button closes the activity.
                    if (modelList.size() < 1) {
                        new AlertDialog.Builder(SubCategoryActivity.this)
                                .setMessage("لا توجد اقسام")
                                .setCancelable(false)
                                .setPositiveButton("تم", (dialog, which) -> {
                                    finish();
                                })
                                .create().show();
                    }
                    progressBar.setVisibility(View.GONE);
                    // From here on, further snapshots from this listener prepend their matches
                    // until onStop or a refresh sets the flag again.
                    isFirstPageFirstLoad = false;
                } else {
                    // The whole collection is empty; this shows the same closing dialog as when
                    // nothing matches.
                    new AlertDialog.Builder(SubCategoryActivity.this)
                            .setMessage("لا توجد اقسام")
                            .setCancelable(false)
                            .setPositiveButton("تم", (dialog, which) -> {
                                finish();
                            })
                            .create().show();
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching while stopped stops updates to an off-screen list. The reset flag makes the
        // listener that onStart attaches rebuild the list from scratch.
        if (listenerRegistration != null) listenerRegistration.remove();
        isFirstPageFirstLoad = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The count is re-read on every start, so a change stored while another screen was open
        // appears on return.
        budge = getSharedPreferences("cartBadge", Context.MODE_PRIVATE).getInt("badge", 0);
        setupBudge();
        // With no signed-in user, no listener is attached, and the grid stays empty without a
        // progress indicator.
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
                // The adapter only exists once matching data has been loaded
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                // Returning false leaves the default query handling to SearchView; filtering
                // happens on each keystroke here rather than on submit.
                return false;
            }
        });
        final MenuItem menuItem = menu.findItem(R.id.action_showpping);
        View actionView = MenuItemCompat.getActionView(menuItem);
        // textCartItemCount stays null until the menu exists, which is why setupBudge checks for
        // null and is called again here.
        textCartItemCount = actionView.findViewById(R.id.cart_badge);
        setupBudge();
        // Clicks on this custom action view are forwarded to onOptionsItemSelected so that they
        // open the cart like a normal menu selection.
        actionView.setOnClickListener(v -> onOptionsItemSelected(menuItem));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_showpping) {
            startActivity(new Intent(this, ShoppingActivity.class));
            return true;
        }
        return false;

    }

    /**
     * Hides the badge for a zero count; otherwise it shows the count capped at 99, so 7 shows "7"
     * and 150 shows "99". Visibility is set only when it differs from the current state.
     */
    private void setupBudge() {
        if (textCartItemCount != null) {
            if (budge == 0) {
                if (textCartItemCount.getVisibility() != View.GONE) {
                    textCartItemCount.setVisibility(View.GONE);
                }
            } else {
                textCartItemCount.setText(String.valueOf(Math.min(budge, 99)));
                if (textCartItemCount.getVisibility() != View.VISIBLE) {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
