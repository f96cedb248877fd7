/*
 * Shows the buyer's locally stored cart, totals it with a delivery charge picked from a city list,
 * and submits it as a Firestore order, then sends a push notice to admins. onStart loads the city
 * list into the spinner and, when the saved cart badge is above zero, reads the cart from the
 * local database and sums it. Picking a spinner item adds that city's shipping price to give the
 * final total. The confirm button opens a dialog that checks the address, name and phone;
 * sendOrder then either updates an order document whose id was saved in preferences or creates a
 * new one. After the write, setupNotification reads the admin documents once and pushes to each
 * admin token, and orderIsSend ends the wait with one confirmation that empties the cart.
 */
package com.belbefen.africancila.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.belbefen.africancila.R;
import com.belbefen.africancila.adapter.ShoppingAdapter;
import com.belbefen.africancila.database.Database;
import com.belbefen.africancila.notification.API;
import com.belbefen.africancila.notification.Client;
import com.belbefen.africancila.notification.Data;
import com.belbefen.africancila.notification.Response;
import com.belbefen.africancila.notification.Sender;
import com.belbefen.africancila.pojo.OrderModel;
import com.belbefen.africancila.utils.Hide_Keyboard;
import com.tapadoo.alerter.Alerter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class ShoppingActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView totalOrderShopping, totalNumberShopping;
    private Spinner dlvSpinnerShopping;
    private TextView FinalTotalAllItemShopping;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;
    /**
     * Both lists are rebuilt together from each city snapshot, and the spinner position is used as
     * the index into both. They stay null until the first snapshot arrives.
     */
    private ArrayList<String> listPrice, list_Name_Price;
    /**
     * mPRICE holds the chosen city's shipping price as its stored text, and m_NAME_PRICE holds the
     * spinner label for that city. Both are written into the order as shipping and m_NAME_PRICE.
     */
    private String mPRICE, m_NAME_PRICE;
    /**
     * Set by getDataSQL as the text form of totalPrice, for example "51.0", and stored in the
     * order's total field.
     */
    private String totalOrder;
    /**
     * Sum of price times quantity over the cart lines. It stays 0 until getDataSQL runs, which
     * only happens when the badge is positive.
     */
    double totalPrice;
    private List<OrderModel> cart = new ArrayList<>();
    /**
     * Set by setFinalPrice as the text of items plus shipping. It stays null until a spinner item
     * is selected.
     */
    private String total;
    private LinearLayout empty_cart, notEmpty;
    /**
     * adminListener removes itself on its first event. cityListener wraps the current city
     * registration together with its wait dialog, so onStop can release both in one call.
     */
    private ListenerRegistration adminListener, cityListener;

    // Send Notify to mobile
    private API api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);

        recyclerView = findViewById(R.id.recyclerViewShopping);
        totalOrderShopping = findViewById(R.id.totalAllItemShopping);
        totalNumberShopping = findViewById(R.id.totalNumberShopping);
        dlvSpinnerShopping = findViewById(R.id.dlvSpinnerShopping);
        FinalTotalAllItemShopping = findViewById(R.id.FinalTotalAllItemShopping);
        empty_cart = findViewById(R.id.empty_cart);
        notEmpty = findViewById(R.id.notEmpty);

        //FirebaseAuth
        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        // Start Client
        api = Client.getClient("https://fcm.googleapis.com/").create(API.class);

        // This button and addMoreOrder do the same thing: they open MainActivity with naveProduct
        // set to 1.
        findViewById(R.id.orderPintProduct).setOnClickListener(v -> {
            Intent i = new Intent(ShoppingActivity.this, MainActivity.class);
            i.putExtra("naveProduct", 1);
            startActivity(i);
        });

        findViewById(R.id.addMoreOrder).setOnClickListener(v -> {
            Intent i = new Intent(ShoppingActivity.this, MainActivity.class);
            i.putExtra("naveProduct", 1);
            startActivity(i);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        dlvSpinnerShopping.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes both lists filled by getCity. The final price also needs
                // totalPrice, which is still 0 if the cart was never loaded.
                mPRICE = listPrice.get(position);
                m_NAME_PRICE = list_Name_Price.get(position);
                setFinalPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        findViewById(R.id.confirmOrderShopping).setOnClickListener(v -> {
            if (firebaseAuth.getCurrentUser() != null) {
                AlertDialog orderAlert = new AlertDialog.Builder(ShoppingActivity.this).create();

                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View view = layoutInflater.inflate(R.layout.dialog_confirm_order, null);

                // Not cancelable, so the dialog closes only through the cancel button or through
                // checkAdres once the input passes the checks.
                orderAlert.setCancelable(false);
                orderAlert.setView(view);

                CheckBox checkPhoneSendOrder = view.findViewById(R.id.checkPhoneSendOrder);
                LinearLayout layoutPhone = view.findViewById(R.id.layoutPhone);
                LinearLayout layoutName = view.findViewById(R.id.layoutName);
                EditText addressSendOrder = view.findViewById(R.id.addressSendOrder);
                EditText commentSendOrder = view.findViewById(R.id.commentSendOrder);
                EditText phoneSendOrder = view.findViewById(R.id.phoneSendOrder);
                EditText nameSendOrder = view.findViewById(R.id.nameSendOrder);

                // Ticking the box hides the name and phone rows and skips their checks. The hidden
                // fields are still read and passed on to sendOrder.
                checkPhoneSendOrder.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        layoutPhone.setVisibility(View.GONE);
                        layoutName.setVisibility(View.GONE);
                    } else {
                        layoutPhone.setVisibility(View.VISIBLE);
                        layoutName.setVisibility(View.VISIBLE);
                    }
                });

                view.findViewById(R.id.sendOrder).setOnClickListener(v1 -> {
                    // Checks run in order: address first, then name, phone present and phone
                    // length when the box is unticked. For example, "0123456789" has 10
                    // characters, fails the length rule and shows mustPhone11.
                    if (addressSendOrder.getText().toString().trim().isEmpty()) {
                        addressSendOrder.requestFocus();
                        showAlert(getString(R.string.addressReq));
                    } else if (!checkPhoneSendOrder.isChecked()) {
                        if (nameSendOrder.getText().toString().trim().isEmpty()) {
                            nameSendOrder.requestFocus();
                            showAlert(getString(R.string.phoneReq));
                        } else if (phoneSendOrder.getText().toString().trim().isEmpty()) {
                            phoneSendOrder.requestFocus();
                            showAlert(getString(R.string.mustPhone));
                        } else if (phoneSendOrder.getText().toString().trim().length() < 11) {
                            phoneSendOrder.requestFocus();
                            showAlert(getString(R.string.mustPhone11));
                        } else
                            checkAdres(phoneSendOrder, nameSendOrder, addressSendOrder, commentSendOrder, orderAlert);
                    } else
                        checkAdres(phoneSendOrder, nameSendOrder, addressSendOrder, commentSendOrder, orderAlert);
                });

                view.findViewById(R.id.cancel).setOnClickListener(v1 -> orderAlert.dismiss());
                orderAlert.show();
            }
        });
    }

    /**
     * Closes the confirm dialog before sendOrder, so the Alerter banner and the progress dialog
     * appear over the activity. All values are trimmed before they are sent.
     */
    private void checkAdres(EditText phoneSendOrder, EditText nameSendOrder, EditText addressSendOrder, EditText commentSendOrder, AlertDialog orderAlert) {
        if (cart == null) {
            Toast.makeText(this, getString(R.string.fillCart), Toast.LENGTH_SHORT).show();
        } else {
            orderAlert.dismiss();
            sendOrder(
                    phoneSendOrder.getText().toString().trim(),
                    nameSendOrder.getText().toString().trim(),
                    addressSendOrder.getText().toString().trim(),
                    commentSendOrder.getText().toString().trim());
        }
    }

    private void showAlert(String message) {
        new AlertDialog.Builder(ShoppingActivity.this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.OK), null)
                .create().show();
    }

    /**
     * Builds one field map for the order. The path depends on whether an order id is stored under
     * idOrder. Any write failure is reported as noInternet.
     */
    private void sendOrder(String phoneNumber, String name, String address, String comment) {
        if (firebaseAuth.getCurrentUser() != null) {
            Alerter.create(ShoppingActivity.this)
                    .setText("\n \n " + getString(R.string.pleaseWait) + "\n \n")
                    .enableVibration(true)
                    .setBackgroundColorInt(getResources().getColor(R.color.colorPrimaryDark))
                    .setProgressColorInt(getResources().getColor(R.color.white))
                    .enableProgress(true)
                    .disableOutsideTouch()
                    .show();

            // Hide Keyboard
            Hide_Keyboard.hideKeyboard(this);

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The date text uses day, short month name, year and a 12-hour clock with an AM/PM
            // marker, followed by a trailing space. It follows the device's default locale and
            // time zone.
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a ");

            String currentUser = firebaseAuth.getCurrentUser().getUid();

            SharedPreferences sharedPreferences = getSharedPreferences("idOrder", MODE_PRIVATE);
            String idOrder = sharedPreferences.getString("idOrder", null);


            // A saved id means an existing order document is completed with update, which fails if
            // that document does not exist. Without an id, a new document is created.
            if (idOrder != null) {

                DocumentReference documentReference = firestore.collection("orders").document(idOrder);


                Map<String, Object> add = new HashMap<>();
                add.put("UserId", currentUser);
                add.put("total", totalOrder);
                add.put("m_NAME_PRICE", m_NAME_PRICE);
                add.put("shipping", mPRICE);
                add.put("final_total", total);
                // An empty name stores "no" for both name and phone, whatever text is in the phone
                // field. This is the normal result when the checkbox hid those fields.
                if (name.isEmpty()) {
                    add.put("name", "no");
                    add.put("phone", "no");
                } else {
                    add.put("name", name);
                    add.put("phone", phoneNumber);

                }
                add.put("address", address);
                add.put("comment", comment);
                add.put("cart", cart);
                // Both orderState and isOpen start at 0 on every submitted order.
                add.put("orderState", 0);
                add.put("isDelete", false);
                add.put("isOpen", 0); // Not Open
                // The server fills in timestamp when it applies the write. The date field holds
                // the device clock's text from above.
                add.put("timestamp", FieldValue.serverTimestamp());
                add.put("date", df.format(c));

                documentReference.update(add).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {

                        // Clear ShearedPreferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Clearing the idOrder preferences after a successful update means the
                        // next order takes the new-document path.
                        editor.clear();
                        editor.apply();

                        //Notify to all Admin
                        setupNotification(progressDialog);

                    } else {
                        progressDialog.dismiss();
                        showAlert(getString(R.string.noInternet));
                    }
                });

            } else {

                // document() creates the id on the client, so the id can be stored in the order's
                // own idOrder field before the write.
                DocumentReference documentReference = firestore.collection("orders").document();

                Map<String, Object> add = new HashMap<>();
                add.put("idOrder", documentReference.getId());
                add.put("UserId", currentUser);
                add.put("total", totalOrder);
                add.put("m_NAME_PRICE", m_NAME_PRICE);
                add.put("shipping", mPRICE);
                add.put("final_total", total);
                if (name.isEmpty()) {
                    add.put("name", "no");
                    add.put("phone", "no");
                } else {
                    add.put("name", name);
                    add.put("phone", phoneNumber);

                }
                add.put("address", address);
                add.put("comment", comment);
                add.put("cart", cart);
                add.put("orderState", 0);
                add.put("isDelete", false);
                add.put("isOpen", 0); // Not Open
                add.put("timestamp", FieldValue.serverTimestamp());
                add.put("date", df.format(c));

                // set writes the whole map as a new document. Success then goes on to the admin
                // notification.
                documentReference.set(add).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {

                        //Notify to all Admin
                        setupNotification(progressDialog);

                    } else {
                        progressDialog.dismiss();
                        showAlert(getString(R.string.noInternet));
                    }
                });

            }

        }
    }

    private void setupNotification(ProgressDialog progressDialog) {
        // The listener works as a one-shot read, because its first event removes it. Later changes
        // to admin documents trigger nothing.
        adminListener = firestore.collection("admin")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .addSnapshotListener((queryDocumentSnapshots, e) -> {
                    adminListener.remove();
                    if (e == null) {
                        if (!queryDocumentSnapshots.isEmpty()) {
                            boolean isSent = false;
                            // A listener's first snapshot reports every matching document as
                            // ADDED, so this loop visits each admin document once.
                            for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                                if (doc.getType() == DocumentChange.Type.ADDED) {
                                    boolean admin = doc.getDocument().getBoolean("admin");
                                    String id_user = doc.getDocument().getString("id_user");
                                    String tokin = doc.getDocument().getString("tokin");

                                    // A push goes out only for documents with admin true and a
                                    // non-null token. Each push is separate, and they all share
                                    // one progressDialog.
                                    if (admin)
                                        if (tokin != null) {
                                            // Send Notification
                                            sendNotification(new Data(
                                                            firebaseAuth.getCurrentUser().getUid(),
                                                            "new Order",
                                                            "African cilling",
                                                            id_user,
                                                            R.drawable.common_google_signin_btn_icon_dark_normal_background),
                                                    tokin, progressDialog);
                                            isSent = true;
                                        }
                                }
                            }
                            // When no admin qualified, the order flow finishes at once, because
                            // the order is already saved.
                            if (!isSent)
                                orderIsSend(progressDialog);
                        } else {
                            orderIsSend(progressDialog);
                        }

                    } else {
                        // A query error also completes the flow, because the failure concerns only
                        // the notice, not the stored order.
                        orderIsSend(progressDialog);
                    }
                });
    }

    private void sendNotification(Data data, String tokin, ProgressDialog progressDialog) {
        Sender sender = new Sender(data, tokin);
        // Every outcome, including HTTP errors and network failure, ends in orderIsSend. Since the
        // order is already saved, the push result never changes what the buyer sees.
        api.sendNotification(sender).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if (response.code() == 200) {
                    if (response.body().success != 1) {
                        orderIsSend(progressDialog);
                    } else {
                        orderIsSend(progressDialog);
                    }
                } else {
                    orderIsSend(progressDialog);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) {
                orderIsSend(progressDialog);
            }
        });
    }

    private void orderIsSend(ProgressDialog progressDialog) {
        // One dialog an order: the first push answer shows it, the later ones find the wait over.
        if (!progressDialog.isShowing())
            return;
        progressDialog.dismiss();

        new AlertDialog.Builder(ShoppingActivity.this)
                .setMessage(getString(R.string.sendOrder))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.OK), (dialog, which) -> {
                    // Pressing OK empties the local cart table and sets the badge to 0. The next
                    // onStart then shows the empty-cart layout before MainActivity opens.
                    new Database(ShoppingActivity.this).cleanCart();
                    SharedPreferences sharedPreferences = getSharedPreferences("cartBadge", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("badge", 0);
                    editor.apply();
                    startActivity(new Intent(ShoppingActivity.this, MainActivity.class));
                }).create().show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so each visit opens a new city
        // listener and wait dialog, which onStop releases.
        if (firebaseAuth.getCurrentUser() != null) {
            getCity();

            SharedPreferences sharedPreferences = getSharedPreferences("cartBadge", MODE_PRIVATE);
            int badge = sharedPreferences.getInt("badge", 0);
            // The badge in cartBadge decides which layout is shown. The cart is read from the
            // database only when the badge is above zero.
            if (badge > 0) {
                //             If Buyer Input Order
                notEmpty.setVisibility(View.VISIBLE);
                empty_cart.setVisibility(View.GONE);
                getDataSQL();
            } else {
                // Cart is Empty
                notEmpty.setVisibility(View.GONE);
                empty_cart.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cityListener != null)
            cityListener.remove();
    }

    @SuppressLint("SetTextI18n")
    private void getDataSQL() {

        // Replaces cart with the database list and binds a new adapter. The later order write
        // sends this same list.
        cart = new Database(ShoppingActivity.this).getCarts();
        ShoppingAdapter shoppingAdapter = new ShoppingAdapter(cart, this);
        recyclerView.setAdapter(shoppingAdapter);
        shoppingAdapter.notifyDataSetChanged();
        totalNumberShopping.setText(String.valueOf(cart.size()));

        totalPrice = 0;
        for (int i = 0; i < cart.size(); i++) {

            // Price and quantity are stored as text and parsed here. For example, price "25.5" and
            // quantity "2" add 51.0, so totalOrder becomes "51.0" and the screen shows "51.00".
            double price = Double.parseDouble(cart.get(i).getPrice());
            double quantity = Double.parseDouble(cart.get(i).getQuantity());
            totalPrice += price * quantity;
        }

        totalOrder = String.valueOf(totalPrice);

        // Sum to Text
        totalOrderShopping.setText(String.format("%.2f", totalPrice) + " " +
                getString(R.string.LE));
    }

    void setFinalPrice() {

        // A null shipping price counts as 0. For example, totalPrice 51.0 with mPRICE "30" gives
        // 81.0, so total is "81.0" and the text shows "81.00". String.format uses the default
        // locale, so the decimal separator can differ.
        double fPrice = totalPrice + (mPRICE == null ? 0 : Double.parseDouble(mPRICE));
        total = String.valueOf(fPrice);

        // Sum to Text
        FinalTotalAllItemShopping.setText(String.format("%.2f", fPrice) + " " + getString(R.string.LE));

    }

    @Override
    public void onBackPressed() {
        // Back always returns to a fresh MainActivity and finishes this screen, rather than
        // following the back stack.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void getCity() {
        if (firebaseAuth.getCurrentUser() != null) {

            ProgressDialog progressDialog = new ProgressDialog(ShoppingActivity.this);
            progressDialog.setTitle(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The listener stays registered until onStop. Each new snapshot rebuilds both lists
            // and sets a new spinner adapter.
            ListenerRegistration registration = firestore.collection("city")
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .addSnapshotListener((queryDocumentSnapshots, e) -> {
                        if (e == null) {
                            if (!queryDocumentSnapshots.isEmpty()) {
                                listPrice = new ArrayList<>();
                                list_Name_Price = new ArrayList<>();
                                for (DocumentSnapshot doc : queryDocumentSnapshots.getDocuments()) {
                                    String name = doc.getString("name");
                                    String nameEn = doc.getString("nameEN");
                                    String price = doc.getString("price");

                                    listPrice.add(price);

                                    // The language preference chooses the label: "ar" uses name,
                                    // "en" uses nameEN, and a missing or empty value falls back to
                                    // name.
                                    SharedPreferences pref = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
                                    String language = pref.getString("Language", null);

                                    if (language != null && language.length() > 0) {
                                        if (language.equals("ar"))
                                            list_Name_Price.add(name + " " + price + " " + getString(R.string.LE));
                                        else if (language.equals("en"))
                                            list_Name_Price.add(nameEn + " " + price + " " + getString(R.string.LE));
                                    } else
                                        list_Name_Price.add(name + " " + price + " " + getString(R.string.LE));
                                }

                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.format_spinner, list_Name_Price);
                                arrayAdapter.setDropDownViewResource(R.layout.format_spinner);
                                dlvSpinnerShopping.setAdapter(arrayAdapter);
                                progressDialog.dismiss();

                            } else {
                                // An empty city collection shows a blocking alert whose OK opens
                                // MainActivity. This activity is not finished.
                                progressDialog.dismiss();
                                new AlertDialog.Builder(ShoppingActivity.this)
                                        .setMessage("لا توجد محافظات")
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.OK, (dialog, which) -> {
                                            startActivity(new Intent(this, MainActivity.class));
                                        }).create().show();
                            }

                        } else {
                            // A listener error closes the wait dialog and shows a toast. The
                            // spinner keeps whatever adapter it had before.
                            progressDialog.dismiss();
                            Toast.makeText(ShoppingActivity.this, "error", Toast.LENGTH_SHORT).show();
                        }
                    });
            // Removed in onStop, with this start's wait dialog, since its listener won't close it then.
            cityListener = () -> {
                registration.remove();
                progressDialog.dismiss();
            };
        }
    }
}
