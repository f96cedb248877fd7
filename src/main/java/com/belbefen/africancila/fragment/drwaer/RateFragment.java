/*
 * Lists ratings from the rate Firestore collection, newest first, and lets the user post a new
 * rating through a dialog. onStart attaches a snapshot listener through getData when a user is
 * signed in; onStop removes it and resets isFirstPageFirstLoad; pull-to-refresh reattaches it. The
 * first non-empty snapshot rebuilds modelList, later snapshots prepend added documents, and
 * documents whose isDelete is true are skipped. Posting checks connectivity and validates the
 * message and star count. saveData then writes a new document with a server timestamp, and the
 * active listener reports it as ADDED and puts it at the top.
 */
package com.belbefen.africancila.fragment.drwaer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.belbefen.africancila.R;
import com.belbefen.africancila.adapter.RateAdapter;
import com.belbefen.africancila.pojo.RateModel;
import com.belbefen.africancila.utils.CheckInternetConn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RateFragment extends Fragment {
private RecyclerView recyclerView;
private RateAdapter adapter;
private ProgressBar progressBar;
private SwipeRefreshLayout swipeRefreshLayout;
    private List<RateModel> modelList;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;
    private ListenerRegistration listenerRegistration;

    /**
     * Stays true until the current listener delivers its first non-empty snapshot. While true,
     * getData clears modelList and appends in query order; once false, it inserts at index 0.
     */
    private boolean isFirstPageFirstLoad=true;
    public RateFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rate, container, false);
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerViewRate);
        progressBar = view.findViewById(R.id.progressRate);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        firebaseAuth = FirebaseAuth.getInstance();
        // onStart reads firebaseAuth, which works because the lifecycle always runs onViewCreated
        // before onStart.
        firestore = FirebaseFirestore.getInstance();

        modelList = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.back1), getResources()
                        .getColor(R.color.back4), getResources().getColor(R.color.back2),
                getResources().getColor(R.color.back3));

        swipeRefreshLayout.setOnRefreshListener(() -> {

            // A newly attached listener reports every existing document as ADDED. The reset makes
            // that snapshot rebuild the list instead of prepending duplicates.
            isFirstPageFirstLoad = true;


            getData();


            // The swipe spinner is hidden at once, and progressBar tracks the load instead.
            swipeRefreshLayout.setRefreshing(false);
        });

        view.findViewById(R.id.addRating).setOnClickListener(view1 -> {
            // Connectivity is checked before the dialog opens and again on submit, because the
            // connection can drop while the dialog is open.
            if (new CheckInternetConn(getActivity()).isConnection()) {
                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                // The dialog is created first and then given the custom rating view. Calling
                // findViewById on dialogView finds the dialog's own addRating button, not the
                // fragment view with the same ID.
                AlertDialog alertDialog=builder.create();
                View dialogView=getLayoutInflater().inflate(R.layout.alert_add_rating,null);
                alertDialog.setView(dialogView);
                EditText msgEditText=dialogView.findViewById(R.id.msgRating);
                RatingBar ratingBar=dialogView.findViewById(R.id.ratingBar);
                dialogView.findViewById(R.id.addRating).setOnClickListener(view2 -> {
                    if (new CheckInternetConn(getActivity()).isConnection()){
                        // Trimming makes a whitespace-only message count as empty.
                        String message=msgEditText.getText().toString().trim();
                        float rate=ratingBar.getRating();
                        // The message is checked before the stars. If both are missing, only the
                        // message error is shown.
                        if (message.isEmpty()){
                            msgEditText.setError(getString(R.string.mustMessage));
                        }
                        else if (ratingBar.getRating()==0){
                            Toast.makeText(getActivity(),getString(R.string.rateMust),Toast.LENGTH_SHORT).show();
                        }else {
                            // The input dialog closes before saveData shows its progress dialog,
                            // so only one dialog is on screen.
                            alertDialog.dismiss();
                            saveData(message,rate);
                        }
                    }else {
                        showAlert(getString(R.string.noInternet));
                    }

                });

                alertDialog.show();

            } else {
                showAlert(getString(R.string.noInternet));
            }
        });

    }

    private void saveData(String message,float rating) {
        if (getActivity()!=null){
            if (firebaseAuth.getCurrentUser()!=null){
                ProgressDialog dialog =new ProgressDialog(getActivity());
                dialog.setTitle(getString(R.string.uploading));
                // A non-cancelable progress dialog blocks input until the write completes. Both
                // result branches dismiss it.
                dialog.setCancelable(false);
                dialog.show();
                String uid=firebaseAuth.getCurrentUser().getUid();
                // document() with no path generates a new random ID on the client, so the stored
                // id field equals the document ID before anything is written.
                DocumentReference reference=firestore.collection("rate").document();
                Map<String,Object> map=new HashMap<>();
                map.put("id",reference.getId());
                map.put("idUser",uid);
                map.put("user","no");
                map.put("msg",message);
                map.put("rate",rating);
                // The server fills in this timestamp, and it is the field getData's query orders
                // by. A new rating therefore sorts first.
                map.put("timestamp", FieldValue.serverTimestamp());
                // Setting isDelete to false lets the new rating pass the filter in getData.
                map.put("isDelete",false);

                reference.set(map).addOnCompleteListener(task -> {
                    if (task.isSuccessful()){
                        dialog.dismiss();
                    }else {
                        dialog.dismiss();
                        // Rethrowing sorts the failure by type, but both catch clauses show the
                        // same no-internet message.
                        try {
                            throw task.getException();
                        } catch (FirebaseNetworkException e) {
                            showAlert(getString(R.string.noInternet));
                        } catch (Exception e) {
                            showAlert(getString(R.string.noInternet));
                        }
                    }
                });
            }
        }
    }


    private void getData() {
        if (getActivity() != null) {
            if (firebaseAuth.getCurrentUser() != null) {
                progressBar.setVisibility(View.VISIBLE);
                // Each call replaces the snapshot listener on the ordered "rate" query.
                if (listenerRegistration != null) listenerRegistration.remove();
                listenerRegistration = firestore.collection("rate").orderBy("timestamp", Query.Direction.DESCENDING)
                        .addSnapshotListener((queryDocumentSnapshots, e) -> {
                            if (e == null) {

                                // An empty result leaves modelList and the flag unchanged and only
                                // hides the progress bar.
                                if (!queryDocumentSnapshots.isEmpty()) {
                                    if (isFirstPageFirstLoad) {
                                        modelList.clear();
                                    }
                                    for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                                        // Only ADDED changes are handled. Edits and removals are
                                        // ignored until the list is rebuilt.
                                        if (doc.getType() == DocumentChange.Type.ADDED) {
                                            RateModel model = doc.getDocument().toObject(RateModel.class);
                                            boolean isDelete=doc.getDocument().getBoolean("isDelete");
                                            // Ratings whose isDelete is true are skipped and never
                                            // enter modelList.
                                            if (!isDelete){
                                                if (isFirstPageFirstLoad) {
                                                    modelList.add(model);
                                                } else {
                                                    // Later additions go to index 0. For example, with
                                                    // [B, A] listed, a newly posted rating C gives [C,
                                                    // B, A].
                                                    modelList.add(0, model);
                                                }

                                                adapter = new RateAdapter(modelList, getActivity());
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
                            }else {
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
        // The next onStart attaches a fresh listener whose first snapshot rebuilds the list from
        // scratch.
        isFirstPageFirstLoad = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (firebaseAuth.getCurrentUser() != null) {
            getData();
        }
    }

    /**
     * Both the dialog handlers and the Firestore callback call this, so it shows nothing once the
     * fragment has detached.
     */
    private void showAlert(String msg) {

        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.OK), null);
            builder.create().show();

        }

    }
}
