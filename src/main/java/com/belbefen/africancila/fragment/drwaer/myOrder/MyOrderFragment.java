/*
 * Keeps a live Firestore list of the user's orders on screen. onStart calls getData when someone
 * is signed in. getData subscribes to the whole "orders" collection and filters on the device by
 * UserId and isDelete. onStop removes the subscription and resets isFirstPageFirstLoad, so the
 * replay on the next start rebuilds the list rather than extending it. A pull to refresh runs the
 * same reload.
 */
package com.belbefen.africancila.fragment.drwaer.myOrder;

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
import com.belbefen.africancila.adapter.MyOrderAdapter;
import com.belbefen.africancila.pojo.RequestModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signed-in user's "orders" not flagged isDelete, newest first.
 */
public class MyOrderFragment extends Fragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;
    private List<RequestModel> modelList;
    private MyOrderAdapter adapter;
    /**
     * True means the next snapshot is a full load: clear, then append in query order. False means
     * ADDED changes are new orders, and they go to index 0.
     */
    private boolean isFirstPageFirstLoad = true;
    /**
     * Removed before resubscribing and in onStop, so at most one listener writes to modelList.
     */
    private ListenerRegistration listenerRegistration;

    public MyOrderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_order, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerViewMyOrder);
        progressBar = view.findViewById(R.id.progressMyOrder);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        modelList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.back1), getResources()
                        .getColor(R.color.back4), getResources().getColor(R.color.back2),
                getResources().getColor(R.color.back3));
        // Forces a full reload; the swipe spinner stops immediately while the progress bar covers
        // the wait.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            isFirstPageFirstLoad = true;
            getData();
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    private void getData() {
        // Skips everything when the fragment is detached, since getActivity feeds the adapter, or
        // when nobody is signed in.
        if (getActivity() != null) {
            if (firebaseAuth.getCurrentUser() != null) {
                progressBar.setVisibility(View.VISIBLE);
                // The uid is captured once; the listener keeps filtering for this user until it is
                // removed.
                String uid = firebaseAuth.getCurrentUser().getUid();
                if (listenerRegistration != null) listenerRegistration.remove();
                // The query covers every user's orders; the owner and isDelete checks run on the
                // device.
                listenerRegistration = firestore.collection("orders").orderBy("timestamp", Query.Direction.DESCENDING)
                        .addSnapshotListener((queryDocumentSnapshots, e) -> {
                            // On an error nothing changes, and the progress bar stays as it was.
                            if (e == null) {
                                // An empty snapshot only hides the progress bar; the list and the
                                // flag are left unchanged.
                                if (!queryDocumentSnapshots.isEmpty()) {
                                    if (isFirstPageFirstLoad) {
                                        modelList.clear();
                                    }
                                    // The first snapshot reports every document as ADDED. Later
                                    // ones report only changes, and modified or removed orders are
                                    // not applied to the list.
                                    for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                                        if (doc.getType() == DocumentChange.Type.ADDED) {
                                            boolean isDelete = doc.getDocument().getBoolean("isDelete");
                                            if (uid.equals(doc.getDocument().getString("UserId")) && !isDelete) {
                                                RequestModel model = doc.getDocument().toObject(RequestModel.class);
                                                if (isFirstPageFirstLoad) {
                                                    modelList.add(model);
                                                } else {
                                                    modelList.add(0, model);
                                                }
                                                // The adapter is rebuilt for each kept order, always
                                                // around the same list instance.
                                                adapter = new MyOrderAdapter(modelList, getActivity());
                                                recyclerView.setAdapter(adapter);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    isFirstPageFirstLoad = false;
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listenerRegistration != null) listenerRegistration.remove();
        // Without this reset, the replay after a restart would append every order a second time.
        isFirstPageFirstLoad = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getData repeats this check; starting with nobody signed in subscribes to nothing.
        if (firebaseAuth.getCurrentUser() != null) {
            getData();
        }
    }
}
