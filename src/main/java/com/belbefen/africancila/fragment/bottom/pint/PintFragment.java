/*
 * Lists pint categories from the Firestore categoryPint collection, newest first by timestamp, in
 * a two-column grid. onStart registers a snapshot listener through getData when a user is signed
 * in, onStop removes it, and a swipe refresh registers a fresh one. The listener rebuilds
 * modelList from the first snapshot and prepends documents added later, and the shared
 * isFirstPageFirstLoad flag chooses between the two. Error and empty results hide the list and
 * show the empty_finished layout instead.
 */
package com.belbefen.africancila.fragment.bottom.pint;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.belbefen.africancila.R;
import com.belbefen.africancila.adapter.PintCategoryAdapter;
import com.belbefen.africancila.pojo.PintCategoryModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class PintFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout empty_finished;
    private PintCategoryAdapter adapter;
    private FirebaseFirestore firestore;
    /**
     * Backing list for the adapter; the newest category is at index 0.
     */
    private List<PintCategoryModel> modelList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FirebaseAuth firebaseAuth ;
    private ListenerRegistration listenerRegistration;
    /**
     * While true, the next non-empty snapshot replaces modelList; once false, added documents go
     * to the front.
     */
    private boolean isFirstPageFirstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pint, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerViewPintCategory);
        progressBar = view.findViewById(R.id.progressPintCategory);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        empty_finished = view.findViewById(R.id.empty_finished);
        firebaseAuth = FirebaseAuth.getInstance() ;
        firestore = FirebaseFirestore.getInstance() ;
        modelList = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.back1),
                getResources().getColor(R.color.back4),
                getResources().getColor(R.color.back2),
                getResources().getColor(R.color.back3));
        // A refresh replaces the snapshot listener through getData; the flag is reset first so
        // the list is cleared instead of gaining duplicates.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            isFirstPageFirstLoad = true ;
            getData();
            // The spinner stops at once; progressBar, shown by getData, stays until the listener
            // answers.
            swipeRefreshLayout.setRefreshing(false);

        });

    }



    private void getData(){
        progressBar.setVisibility(View.VISIBLE);

        // Drops the previous listener so only one keeps writing into modelList.
        if (listenerRegistration != null) listenerRegistration.remove();
        listenerRegistration = firestore.collection("categoryPint")
                .orderBy("timestamp" , com.google.firebase.firestore.Query.Direction.DESCENDING)
                .addSnapshotListener((documentSnapshots, e) -> {

                    if (e == null){
                        // An empty collection keeps isFirstPageFirstLoad unchanged, so the first
                        // non-empty snapshot still clears the list.
                        if (!documentSnapshots.isEmpty()){
                            empty_finished.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            if (isFirstPageFirstLoad){
                                modelList.clear();
                            }
                            // The first snapshot of a listener reports every matching document as
                            // ADDED, so it fills the whole list; later snapshots report only
                            // changes. MODIFIED and REMOVED changes leave modelList as it is.
                            for (DocumentChange doc : documentSnapshots.getDocumentChanges()){
                                if (doc.getType() == DocumentChange.Type.ADDED){
                                    PintCategoryModel  model = doc.getDocument().toObject(PintCategoryModel.class);

                                    if (isFirstPageFirstLoad){
                                        // Appending keeps the query's newest-first order:
                                        // documents A, B, C arriving in that order give [A, B, C].
                                        modelList.add(model);

                                    }
                                    else {

                                        // A document added later goes in front: [A, B, C] becomes
                                        // [D, A, B, C], keeping newest first.
                                        modelList.add(0, model);
                                    }

                                    // A new adapter is built and set for every added document, so
                                    // the grid is rebound with the whole list each time.
                                    adapter = new PintCategoryAdapter(modelList, getActivity());

                                    recyclerView.setAdapter(adapter);

                                    adapter.notifyDataSetChanged();



                                }
                            }

                            progressBar.setVisibility(View.GONE);
                            // Cleared only after a non-empty snapshot is handled.
                            isFirstPageFirstLoad = false ;
                        }
                        else {
                            empty_finished.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    else {
                        // A failed listen shows the same empty layout as an empty collection.
                        empty_finished.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }

                });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listenerRegistration != null) listenerRegistration.remove();
        // Reset so the first snapshot after the next onStart clears modelList instead of
        // prepending the documents it reports again.
        isFirstPageFirstLoad = true ;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no signed-in user no listener starts and the progress bar is not shown.
        if (firebaseAuth.getCurrentUser() != null){
            getData();
        }
    }
}
