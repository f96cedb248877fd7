/*
 * Shows the signed-in user's name, phone, email and picture, read from the Firestore document
 * user/<uid>, and opens UpdateProfileActivity with these values for editing. Both onStart and
 * pull-to-refresh call getData, which does a single get rather than attaching a listener. Changes
 * therefore appear only on the next start or refresh. The fetched strings are kept in fields so
 * the edit button can pass them on, and failures are shown in an alert dialog.
 */
package com.belbefen.africancila.fragment.drwaer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.belbefen.africancila.R;
import com.belbefen.africancila.ui.UpdateProfileActivity;
import com.belbefen.africancila.utils.Glide_Error;

public class ProfileFragment extends Fragment {
    private ImageView imageViewUser;
    private TextView textViewUserName, textViewPhoneUser, textViewEmailUser;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;
    /**
     * These stay null until a successful read. The edit button treats null as meaning loading has
     * not finished.
     */
    private String userName,phone,email,imageUrl;



    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageViewUser = view.findViewById(R.id.image_user_profile);
        textViewUserName = view.findViewById(R.id.userNameProfile);
        textViewPhoneUser = view.findViewById(R.id.phoneUserProfile);
        textViewEmailUser = view.findViewById(R.id.emailUserProfile);
        progressBar = view.findViewById(R.id.progressProfile);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        view.findViewById(R.id.editUserProfile).setOnClickListener(view1 -> {
            if (getActivity() != null) {
                // Email is neither required nor passed to UpdateProfileActivity; only name, phone
                // and image are sent.
                if (userName != null && phone!= null && imageUrl!= null) {
                    Intent intent = new Intent(getActivity(), UpdateProfileActivity.class);
                    intent.putExtra("name", userName);
                    intent.putExtra("phone", phone);
                    intent.putExtra("image", imageUrl);
                    startActivity(intent);
                }else {
                    Toast.makeText(getActivity(),getString(R.string.please_wait),Toast.LENGTH_SHORT).show();
                }
            }
        });
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.back1), getResources()
                        .getColor(R.color.back4), getResources().getColor(R.color.back2),
                getResources().getColor(R.color.back3));

        swipeRefreshLayout.setOnRefreshListener(() -> {
            getData();
            swipeRefreshLayout.setRefreshing(false);
        });

    }

    private void getData() {
        if (getActivity() != null) {
            if (firebaseAuth.getCurrentUser() != null) {
                progressBar.setVisibility(View.VISIBLE);
                // The user's uid is the document ID in the user collection.
                String uid = firebaseAuth.getCurrentUser().getUid();
                firestore.collection("user").document(uid).get()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {

                                DocumentSnapshot snapshot = task.getResult();
                                // DocumentSnapshot.getString returns null for a missing field, and
                                // setText then shows an empty view.
                                userName = snapshot.getString("name");
                                phone = snapshot.getString("phone");
                                email = snapshot.getString("email");
                                imageUrl = snapshot.getString("image");

                                textViewUserName.setText(userName);
                                textViewEmailUser.setText(email);
                                textViewPhoneUser.setText(phone);
                                // The value "no" marks a user without a picture. The image view
                                // then keeps whatever the layout gives it.
                                if (!imageUrl.equals("no")) {
                                    // Glide is started only when
                                    // Glide_Error.isValidContextForGlide accepts the activity.
                                    if (Glide_Error.isValidContextForGlide(getActivity()))
                                        Glide.with(getActivity()).load(imageUrl).into(imageViewUser);
                                }

                                progressBar.setVisibility(View.GONE);

                            } else {
                                progressBar.setVisibility(View.GONE);
                                // Rethrowing the task's exception lets the catch clauses sort it
                                // by type. A FirebaseNetworkException shows the localized
                                // no-internet text, and any other exception shows its own message.
                                try {
                                    throw task.getException();
                                } catch (FirebaseNetworkException e) {
                                    showAlert(getString(R.string.noInternet));
                                } catch (Exception e) {
                                    showAlert(e.getMessage());
                                }
                            }
                        });
            }

        }
    }

    private void showAlert(String msg) {

        // The Firestore callback can arrive after the fragment detaches, and in that case no
        // dialog is built.
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.OK), null);
            builder.create().show();

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs when the user comes back from UpdateProfileActivity, so the document
        // is read again and the edits appear.
        getData();


    }
}
