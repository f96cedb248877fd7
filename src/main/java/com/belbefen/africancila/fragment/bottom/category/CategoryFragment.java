/*
 * Shows the "categoryHome" Firestore collection, newest timestamp first, in a two-column grid that
 * stays live. onStart attaches a snapshot listener only when a user is signed in. onStop detaches
 * it, and a swipe re-attaches it from scratch. The isFirstPageFirstLoad flag is shared by all
 * three paths and decides whether incoming documents rebuild the list or are put in front of it.
 */
package com.belbefen.africancila.fragment.bottom.category;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.firebase.firestore.Query;
import com.belbefen.africancila.R;
import com.belbefen.africancila.adapter.CategoryAdapter;
import com.belbefen.africancila.pojo.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment {

    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;
    private CategoryAdapter adapter;

    private RecyclerView recyclerView;

    private List<CategoryModel> modelList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private ListenerRegistration listenerRegistration;
    /**
     * True until the first non-empty snapshot is applied. It is reset on stop and on swipe so that
     * the next listener's first snapshot replaces the list instead of prepending to it.
     */
    private boolean isFirstPageFirstLoad = true;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_category, container, false);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerViewHomeCategory);
        progressBar = view.findViewById(R.id.progressbarCategory);
        swipeRefreshLayout = view.findViewById(R.id.swipe);

        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        // Created once per view; the snapshot callback mutates this same list, and each new
        // adapter wraps it.
        modelList = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));

        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.back1),
                getResources().getColor(R.color.back4),
                getResources().getColor(R.color.back2),
                getResources().getColor(R.color.back3)
        );


        swipeRefreshLayout.setOnRefreshListener(() -> {

            isFirstPageFirstLoad = true;
            getData();
            // The spinner is cleared at once; the progress bar, not the swipe indicator, shows the
            // wait for data.
            swipeRefreshLayout.setRefreshing(false);
        });

    }



    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        // Removing the earlier registration first keeps a single listener active, so one snapshot
        // is never applied twice.
        if (listenerRegistration != null) listenerRegistration.remove();
        listenerRegistration = firestore.collection("categoryHome").orderBy("timestamp", Query.Direction.DESCENDING)
                .addSnapshotListener((queryDocumentSnapshots, e) -> {

                    if(e==null){
                        if(!queryDocumentSnapshots.isEmpty()){

                            // A new listener's first snapshot reports every document as ADDED, so
                            // clearing here keeps rows from before out of the rebuilt list.
                            if(isFirstPageFirstLoad) {
                                modelList.clear();
                            }

                            for(DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                                if (doc.getType() == DocumentChange.Type.ADDED) {
                                    CategoryModel categoryModel = doc.getDocument().toObject(CategoryModel.class);
                                    if (isFirstPageFirstLoad) {
                                        modelList.add(categoryModel);
                                    }else {
                                        // Later ADDED changes go to index 0, at the top of the
                                        // grid. MODIFIED and REMOVED changes are not applied to
                                        // the list.
                                        modelList.add(0, categoryModel);
                                    }
                                    // A fresh adapter is built and attached for every added
                                    // document; the one built last stays attached.
                                    adapter = new CategoryAdapter(modelList, getActivity());
                                    recyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            isFirstPageFirstLoad = false;

                        }else{
                            // An empty snapshot, like an error, only hides the progress bar and
                            // leaves the current list as it is.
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
        if (listenerRegistration != null) listenerRegistration.remove();

        isFirstPageFirstLoad = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no signed-in user, no listener is attached and the progress bar is not shown.
        if(firebaseAuth.getCurrentUser() !=null){
            getData();
        }
    }
}
