/*
 * Shows the products of one pint category as pages of images and lets the user reserve the product
 * on screen. onStart reads the category name and id from the launching intent, sets the title and
 * calls getData. Its snapshot listener on ProductPint keeps only documents of that category and
 * stores their image URL and code in two parallel lists, so index k of each list describes the
 * same product. The pager's scroll callback sets po, which the arrow buttons move and sendOrder
 * uses to pick the product to reserve. Confirming the order dialog writes one pintReservation
 * document; onStop removes the listener.
 */
package com.belbefen.africancila.fragment.bottom.pint;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.belbefen.africancila.R;
import com.belbefen.africancila.adapter.PintProductAdapter;
import com.belbefen.africancila.ui.MainActivity;
import com.belbefen.africancila.utils.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class ProductPintActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TextView titlePintProduct;
    private PintProductAdapter imagePagerAdapter;
    /**
     * Index of the page at the left edge from the last scroll callback; it indexes both listImage
     * and listCode.
     */
    private int po;
    private FirebaseAuth firebaseAuth ;
    private FirebaseFirestore firestore;
    /**
     * Category id from the intent extra idCategory; set in onStart before getData compares
     * documents against it.
     */
    private String ID_CATEGORY ;
    /**
     * While true, the next non-empty snapshot replaces both lists; afterwards new matches are
     * inserted at the front.
     */
    private boolean isFirstPageFirstLoad = true;
    private ListenerRegistration listenerRegistration;
    private final ArrayList<String> listImage = new ArrayList<>();
    private final ArrayList<String> listCode = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_pint);

        titlePintProduct = findViewById(R.id.titlePintProduct);
        viewPager = findViewById(R.id.imagePintProduct);
        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        // Built once with the two lists; the pager gets it only in getData, when a product of this
        // category arrives.
        imagePagerAdapter = new PintProductAdapter(this, listImage , listCode );
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int j) {
                po = i ;
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        findViewById(R.id.leftViewPintProduct)
                .setOnClickListener(view -> {
                    if (po != 0) {
                        view.startAnimation(AnimationUtils.loadAnimation(ProductPintActivity.this, R.anim.view_click));
                        viewPager.setCurrentItem(po - 1);
                    }
                });
        findViewById(R.id.rightViewPintProduct)
                .setOnClickListener(view -> {
                    if (po <= listImage.size()){
                        view.startAnimation(AnimationUtils.loadAnimation(ProductPintActivity.this, R.anim.view_click));
                        viewPager.setCurrentItem(po + 1);
                    }

                });
        // Nothing is written until the user confirms; the negative button just closes the dialog.
        findViewById(R.id.orderPintProduct)
                .setOnClickListener( view ->
                        new AlertDialog.Builder(ProductPintActivity.this)
                                .setMessage(getString(R.string.sendData))
                                .setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                    // send Order
                                    sendOrder();
                                })
                                .setNegativeButton(getString(R.string.no), null)
                            .create()
                            .show());

    }

    private void sendOrder() {
        // nothing to order while no product of this category is loaded
        if (firebaseAuth.getCurrentUser() != null && po < listCode.size()){


        ProgressDialog progressDialog = new ProgressDialog(ProductPintActivity.this);

        progressDialog.setTitle(getString(R.string.uploading));
        // Not cancelable, so it stays until the write completes and the completion listener
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        String uid = firebaseAuth.getCurrentUser().getUid();

        // document() with no path picks a new generated id locally, so the id can be stored in the
        // document's own id field before the write.
        DocumentReference documentReference = firestore.collection("pintReservation").document();

        Map<String, Object> map = new HashMap<>();

        map.put("id", documentReference.getId());
        map.put("idUser",  uid);
        // po was bounds-checked against listCode above; listImage has the same size because both
        // lists are filled and cleared together.
        map.put("code",  listCode.get(po));
        map.put("imageSelected",   listImage.get(po));
        // The server fills in its own clock at write time, not the device's.
        map.put("timestamp",   FieldValue.serverTimestamp());

        documentReference.set(map)
                .addOnCompleteListener(task -> {
                    progressDialog.dismiss();
                    // On failure the progress dialog closes and an error is shown.
                    if (task.isSuccessful()){
                        new AlertDialog.Builder(ProductPintActivity.this)
                                .setMessage(getString(R.string.sentSuccessfully))
                                .setPositiveButton(getString(R.string.OK), (dialogInterface, i) -> {

                                    startActivity(new Intent(ProductPintActivity.this, MainActivity.class)) ;

                                })
                                .create()
                                .show() ;
                    } else {
                        // Every failure cause shows the same no-internet message.
                        new AlertDialog.Builder(ProductPintActivity.this).setMessage(getString(R.string.noInternet))
                                .setPositiveButton(getString(R.string.OK), null).create().show();
                    }
                });

        }
    }


    private void getData(){

            if (listenerRegistration != null) listenerRegistration.remove();
            listenerRegistration = firestore.collection("ProductPint")
                    .orderBy("timestamp" , com.google.firebase.firestore.Query.Direction.DESCENDING)
                    .addSnapshotListener((documentSnapshots, e) -> {

                        // A failed listen leaves the lists and the pager as they were.
                        if (e == null){
                            if (!documentSnapshots.isEmpty()){
                                if (isFirstPageFirstLoad){
                                    listImage.clear();
                                    listCode.clear();
                                }
                                // The first snapshot after registering reports every document in
                                // ProductPint as ADDED; later ones report only the changes, and
                                // changes of other types are ignored.
                                for (DocumentChange doc : documentSnapshots.getDocumentChanges()){
                                    if (doc.getType() == DocumentChange.Type.ADDED){
                                        String idCategory = doc.getDocument().getString("idCategory");
                                        String code = doc.getDocument().getString("code");
                                        String imageUrl = doc.getDocument().getString("imageUrl");
                                        // Documents of other categories are skipped; the query
                                        // reads the whole collection and the category filter
                                        // happens here.
                                        if (ID_CATEGORY.equals(idCategory)){
                                            if (isFirstPageFirstLoad){
                                                listImage.add(imageUrl);
                                                listCode.add(code);
                                            }
                                            else {
                                                // A product added after the first load goes to index
                                                // 0 in both lists, keeping them aligned and newest
                                                // first: codes [a, b] become [c, a, b].
                                                listImage.add(0, imageUrl);
                                                listCode.add(0, code);

                                            }
                                            // Setting the adapter again on each match makes the
                                            // pager rebuild its pages from the current lists.
                                            viewPager.setAdapter(imagePagerAdapter);

                                        }


                                    }
                                }
                                // Cleared even if no document matched the category, so a later
                                // match is prepended to the empty lists.
                                isFirstPageFirstLoad = false ;

                            }
                        }

                    });

    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        String nameCategory = intent.getStringExtra("nameCategory");
        ID_CATEGORY = intent.getStringExtra("idCategory");
        titlePintProduct.setText(nameCategory);

        // Runs on every start, so returning to the activity re-registers the listener removed in
        // onStop.
        getData();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listenerRegistration != null) listenerRegistration.remove();
        // Reset so the next first snapshot clears both lists before refilling instead of inserting
        // every product again.
        isFirstPageFirstLoad = true ;
    }
}
