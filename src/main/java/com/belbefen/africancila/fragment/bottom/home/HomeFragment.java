/*
 * Shows the home screen: a pager of seven bundled drawables with left and right arrow buttons, a
 * button that opens MainActivity with the extra naveProduct set to 1, and a text showing a user
 * count taken from the Firestore user collection. onViewCreated wires the views, fills the image
 * list and sets the adapter, then starts the count listener, which onDestroyView removes. The
 * pager's scroll callback writes the shared po field, and both arrow handlers read it.
 */
package com.belbefen.africancila.fragment.bottom.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.belbefen.africancila.R;
import com.belbefen.africancila.adapter.ImagePagerAdapter;
import com.belbefen.africancila.ui.MainActivity;
import com.belbefen.africancila.utils.CheckInternetConn;
import com.belbefen.africancila.utils.ZoomOutPageTransformer;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class HomeFragment extends Fragment {

    /**
     * Drawable resource ids shown by the pager, in display order; filled during onViewCreated.
     */
    private final ArrayList<Integer> list = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Index of the page at the left edge during the last scroll callback; starts at 0, the first
     * page.
     */
    private int po;
    private TextView countUser;
    private FirebaseAuth firebaseAuth ;
    private FirebaseFirestore firestore;
    /**
     * Set only when getCountOfUser registers a listener; null otherwise, which onDestroyView
     * checks.
     */
    private ListenerRegistration listenerRegistration;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.view_pagerRoom);
        countUser = view.findViewById(R.id.countUser);
        firebaseAuth = FirebaseAuth.getInstance() ;
        firestore = FirebaseFirestore.getInstance() ;
        // The adapter receives list while it is still empty; setAdapter runs only after the seven
        // drawables below are added.
        ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(), list);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        view.findViewById(R.id.orderPintProduct)
                .setOnClickListener( view1 -> {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("naveProduct", 1);
                    startActivity(intent);
                });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int j) {
                // onPageScrolled reports the position of the page at the left edge, so po follows
                // drags as well as button moves.
                po = i ;
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        view.findViewById(R.id.leftViewPagerRoom)
                .setOnClickListener(view12 -> {
                    // On the first page (po 0) the left arrow does nothing and plays no animation.
                    if (po != 0) {
                        view12.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.view_click));
                        viewPager.setCurrentItem(po - 1);
                    }
                });
        view.findViewById(R.id.rightViewPagerRoom)
                .setOnClickListener(view13 -> {
                    if (po <= list.size()){
                        view13.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.view_click));
                        viewPager.setCurrentItem(po + 1);
                    }

                });
        list.add(R.drawable.home2);
        list.add(R.drawable.home3);
        list.add(R.drawable.home1);
        list.add(R.drawable.home6);
        list.add(R.drawable.home9);
        list.add(R.drawable.home4);
        list.add(R.drawable.home5);
        viewPager.setAdapter(adapter);

        // Called last, after the views it writes to are bound.
        getCountOfUser();
    }


    private void getCountOfUser(){

        // Without a signed-in user or a connection, no listener is registered and the count text
        // keeps whatever the layout gives it.
        if (firebaseAuth.getCurrentUser() != null && new CheckInternetConn(getActivity()).isConnection()){


            // The callback runs again every time the user collection changes while the listener is
            // registered, until the view is destroyed.
            listenerRegistration = firestore.collection("user")
                    .orderBy("timestamp" , com.google.firebase.firestore.Query.Direction.DESCENDING)
                    .addSnapshotListener((documentSnapshots, e) -> {
                        // Errors and empty snapshots leave the text unchanged; the getActivity
                        // check stops getString from running once the fragment is detached.
                        if (e == null && !documentSnapshots.isEmpty() && getActivity() != null){

                            // The shown number is 1111 plus the user documents in this snapshot;
                            // 5 user documents show 1116, and a later sign-up raises it by one.
                            int count = 1111 + documentSnapshots.size() ;

                            countUser.setText(getString(R.string.numberUser) + " " + count);

                        }
                    });
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further callbacks, which would otherwise write to countUser after its view is
        // destroyed.
        if (listenerRegistration != null) listenerRegistration.remove();
    }

}
