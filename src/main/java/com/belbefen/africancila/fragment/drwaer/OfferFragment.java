/*
 * Lists offer products by listening to the productHome Firestore collection, newest timestamp
 * first, and keeping only documents whose isOffer is true. onStart attaches the listener through
 * getData when a user is signed in; onStop removes it and resets isFirstPageFirstLoad;
 * pull-to-refresh reattaches it. The flag decides how each snapshot fills modelList. The first
 * non-empty snapshot after an attach clears the list and appends in query order, and later
 * snapshots insert added documents at the top.
 */
package com.belbefen.africancila.fragment.drwaer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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

import java.util.ArrayList;
import java.util.List;

public class OfferFragment extends Fragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;
    private List<ProductModel> modelList;
    private ProductAdapter adapter;
    private ListenerRegistration listenerRegistration;

    /**
     * Stays true until the current listener delivers its first non-empty snapshot, and selects
     * between rebuilding and prepending.
     */
    private boolean isFirstPageFirstLoad = true;

    public OfferFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offer, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerViewOffer);
        progressBar = view.findViewById(R.id.progressOffer);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        // onStart reads firebaseAuth, which works because the lifecycle always runs onViewCreated
        // before onStart.
        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        modelList = new ArrayList<>();


        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.back1), getResources()
                        .getColor(R.color.back4), getResources().getColor(R.color.back2),
                getResources().getColor(R.color.back3));

        swipeRefreshLayout.setOnRefreshListener(() -> {

            // A new listener first reports every existing document as ADDED. Resetting the flag
            // makes that snapshot rebuild the list instead of prepending duplicates.
            isFirstPageFirstLoad = true;


            getData();


            // The swipe spinner is hidden at once, and progressBar shows the load instead.
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    private void getData() {
        if (getActivity() != null) {
            if (firebaseAuth.getCurrentUser() != null) {
                progressBar.setVisibility(View.VISIBLE);
                // Removing the old registration keeps exactly one listener feeding modelList.
                // Without it, each refresh would stack another listener that adds the same
                // documents again.
                if (listenerRegistration != null) listenerRegistration.remove();
                listenerRegistration = firestore.collection("productHome").orderBy("timestamp", Query.Direction.DESCENDING)
                        .addSnapshotListener((queryDocumentSnapshots, e) -> {
                            if (e == null) {

                                // An empty result leaves modelList and the flag unchanged and only
                                // hides the progress bar.
                                if (!queryDocumentSnapshots.isEmpty()) {
                                    if (isFirstPageFirstLoad) {
                                        modelList.clear();
                                    }
                                    for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                                        // MODIFIED and REMOVED changes are ignored, so edits and
                                        // deletions show up only after the list is rebuilt.
                                        if (doc.getType() == DocumentChange.Type.ADDED) {
                                            ProductModel model = doc.getDocument().toObject(ProductModel.class);

                                            // Boolean.TRUE.equals treats a missing or null isOffer
                                            // field as false.
                                            boolean isOffer = Boolean.TRUE.equals(doc.getDocument().getBoolean("isOffer"));
                                            if (isOffer) {
                                                if (isFirstPageFirstLoad) {
                                                    modelList.add(model);
                                                } else {
                                                    // Later additions go to index 0. For example, with
                                                    // [B, A] showing, a newly added offer C gives [C, B,
                                                    // A].
                                                    modelList.add(0, model);
                                                }

                                                adapter = new ProductAdapter(modelList, getActivity());

                                                recyclerView.setAdapter(adapter);
                                                adapter.notifyDataSetChanged();
                                            }


                                        }
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    // Every later snapshot from this listener now prepends instead
                                    // of clearing.
                                    isFirstPageFirstLoad = false;
                                } else {
                                    progressBar.setVisibility(View.GONE);

                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listenerRegistration != null) listenerRegistration.remove();
        // The next onStart attaches a fresh listener, and the reset flag lets its first snapshot
        // rebuild the list.
        isFirstPageFirstLoad = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (firebaseAuth.getCurrentUser() != null) {
            getData();
        }
    }
}
