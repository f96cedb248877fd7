/*
 * Lists orders with their date, amounts and status, and offers delete and edit actions limited by
 * how old each order is. Binding reads each RequestModel, fills the holder, and uses the order
 * timestamp to decide whether the delete and edit cards are shown. Delete asks for confirmation,
 * then flags the Firestore order document through the holder and drops the row on success. Edit
 * copies the order's items into the local cart database and opens ShoppingActivity with the order
 * id saved. Tapping the row or its details link opens DetailsOrderActivity with the order's items.
 */
package com.belbefen.africancila.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.belbefen.africancila.R;
import com.belbefen.africancila.database.Database;
import com.belbefen.africancila.fragment.drwaer.myOrder.DetailsOrderActivity;
import com.belbefen.africancila.pojo.OrderModel;
import com.belbefen.africancila.pojo.RequestModel;
import com.belbefen.africancila.ui.ShoppingActivity;
import com.belbefen.africancila.utils.CheckInternetConn;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.viewHolder> {

    private final Context context;
    private final List<RequestModel> list;
    /**
     * The windows are in milliseconds: 1000 × 60 × 5 = 300000 ms, and 1000 × 60 × 10 = 600000 ms.
     */
    private static int FIVE_MINUTES = 1000 * 60 * 5;
    private static int TEN_MINUTES = 1000 * 60 * 10;
    /**
     * Both Firebase handles are set in onCreateViewHolder. A holder exists before any bind or
     * click, so the click handlers and deleteOrder find them set.
     */
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;


    public MyOrderAdapter(List<RequestModel> list, Context context) {

        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.format_my_order, parent, false);

        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {

        String idOrder = list.get(position).getIdOrder();
        String total = list.get(position).getTotal();
        String shipping = list.get(position).getM_NAME_PRICE();
        String finalPrice = list.get(position).getFinal_total();
        int state = list.get(position).getOrderState();
        String date = list.get(position).getDate();
        List<OrderModel> cart = list.get(position).getCart();
        // This needs a non-null timestamp; its epoch milliseconds drive the delete and edit
        // windows below.
        long time = list.get(position).getTimestamp().getTime();

        holder.setData(date, total, shipping, finalPrice, state);


        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, DetailsOrderActivity.class);
            // The cart is sent as a Serializable extra, so its runtime list type and OrderModel
            // must be serializable.
            intent.putExtra("LIST", (Serializable) cart);
            context.startActivity(intent);
        });

        holder.clickToDetails.setOnClickListener(v -> {
            Intent intent = new Intent(context, DetailsOrderActivity.class);
            intent.putExtra("LIST", (Serializable) cart);
            context.startActivity(intent);
        });


        // An order can be deleted only within five minutes and edited only within ten minutes of its timestamp
        if (time < System.currentTimeMillis() - (FIVE_MINUTES)) {
            // Example: for an order placed six minutes ago, more than 300000 ms have passed, so
            // delete is hidden while edit (600000 ms) stays visible. Visibility is computed only
            // at bind time, so a shown card stays until the row is rebound.
            holder.cardDeleteOrder.setVisibility(View.GONE);
        } else {
            holder.cardDeleteOrder.setVisibility(View.VISIBLE);
        }

        if (time < System.currentTimeMillis() - (TEN_MINUTES)) {
            holder.cardEditOrder.setVisibility(View.GONE);
        } else {
            holder.cardEditOrder.setVisibility(View.VISIBLE);
        }

        holder.deleteMyOrder.setOnClickListener(v -> {
            CheckInternetConn checkInternetConn = new CheckInternetConn(context);

            // Offline taps get a toast; when online but with no signed-in user, the tap does
            // nothing.
            if (checkInternetConn.isConnection()) {

                if (firebaseAuth.getCurrentUser() != null) {

                    // The dialog cannot be dismissed by back or outside taps, so the user must
                    // pick yes or no; only yes starts the deletion.
                    new AlertDialog.Builder(context)
                            .setCancelable(false)
                            .setMessage(context.getString(R.string.deleteOrder))
                            .setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {
                                holder.deleteOrder(idOrder, position);
                            })
                            .setNegativeButton(context.getString(R.string.no), null)
                            .create()
                            .show();
                }

            } else {
                Toast.makeText(context, context.getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
            }
        });


        holder.editMyOrder.setOnClickListener(v -> {

            // Editing checks neither the connection nor sign-in, since it only touches the local
            // cart and preferences.
            new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.editeConferm))
                    .setPositiveButton(context.getString(R.string.yesEdit), (dialog, which) -> {
                        dialog.dismiss();

                        ProgressDialog progressDialog = new ProgressDialog(context);

                        progressDialog.setMessage(context.getString(R.string.please_wait));
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // Replace the current cart with the items of this order
                        new Database(context).cleanCart();

                        SharedPreferences prefs = context.getSharedPreferences("cartBadge", Context.MODE_PRIVATE);
                        // The badge is zeroed together with the cart, so the loop below can count
                        // it back up to the number of copied items.
                        prefs.edit().putInt("badge", 0).apply();

                        for (int i = 0; i < cart.size(); i++) {

                            // Each item is copied field by field into a new OrderModel with
                            // product id, name, quantity, price and description.
                            new Database(context).addToCart(new OrderModel(
                                    cart.get(i).getProductID(),
                                    cart.get(i).getProductName(),
                                    cart.get(i).getQuantity(),
                                    cart.get(i).getPrice(),
                                    cart.get(i).getDesc()));

                            int badge = context.getSharedPreferences("cartBadge", Context.MODE_PRIVATE).getInt("badge", 0);

                            // Each copied item adds one, so a three-item order leaves the badge at
                            // 3. A negative stored value is reset to 0 instead of being
                            // incremented.
                            if (badge >= 0) {
                                badge++;
                            } else {
                                badge = 0;
                            }
                            context.getSharedPreferences("cartBadge", Context.MODE_PRIVATE).edit().putInt("badge", badge).apply();
                        }
                        progressDialog.dismiss();

                        new AlertDialog.Builder(context)
                                .setMessage(context.getString(R.string.finishedEdite))
                                .setNegativeButton(context.getString(R.string.OK), (dialog1, which1) -> {
                                    // The order id is saved under "idOrder" only when the user
                                    // presses OK, right before ShoppingActivity opens.
                                    context.getSharedPreferences("idOrder", Context.MODE_PRIVATE).edit().putString("idOrder", idOrder).apply();
                                    context.startActivity(new Intent(context, ShoppingActivity.class));
                                })
                                .create().show();

                    })
                    .setNegativeButton(context.getString(R.string.cancel), null)
                    .create()
                    .show();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per holder; the two cards are the ones shown or hidden by the
         * time windows.
         */
        private final TextView dateMyOrder, finalPriceMyOrder, stateMyOrder, priceMyOrder, shippingMyOrder, clickToDetails, deleteMyOrder, editMyOrder;
        private final CardView cardDeleteOrder, cardEditOrder;

        viewHolder(@NonNull View itemView) {
            super(itemView);

            dateMyOrder = itemView.findViewById(R.id.dateMyOrder);
            finalPriceMyOrder = itemView.findViewById(R.id.finalPriceMyOrder);
            stateMyOrder = itemView.findViewById(R.id.stateMyOrder);
            priceMyOrder = itemView.findViewById(R.id.priceMyOrder);
            shippingMyOrder = itemView.findViewById(R.id.shippingMyOrder);
            clickToDetails = itemView.findViewById(R.id.clickToDetails);
            deleteMyOrder = itemView.findViewById(R.id.deleteMyOrder);
            editMyOrder = itemView.findViewById(R.id.editMyOrder);

            cardDeleteOrder = itemView.findViewById(R.id.cardDeleteOrder);
            cardEditOrder = itemView.findViewById(R.id.cardEditOrder);
        }

        private void setData(String date, String price, String shipping, String finalPrice, int state) {
            dateMyOrder.setText(date);
            priceMyOrder.setText(price);
            shippingMyOrder.setText(shipping);
            finalPriceMyOrder.setText(finalPrice);

            // States 0, 1 and 2 each set a fixed status text; any other value leaves whatever text
            // the view already had.
            if (state == 0) {
                stateMyOrder.setText("جارى مراجعه الاوردر");
            } else if (state == 1) {
                stateMyOrder.setText("تم استلام الاوردر");
            } else if (state == 2) {
                stateMyOrder.setText("الاوردر فى الطريق");
            }
        }

        void deleteOrder(String idOrder, int position) {

            ProgressDialog progressDialog = new ProgressDialog(context);

            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();


            // Orders are only flagged as deleted, not removed from Firestore
            Map<String, Object> map = new HashMap<>();
            // Only the isDelete field is written, and a Firestore update fails if no document with
            // this id exists.
            map.put("isDelete", true);

            firestore.collection("orders").document(idOrder).update(map)
                    .addOnCompleteListener(task -> {

                        progressDialog.dismiss();
                        if (task.isSuccessful()) {
                            // On success, the row is removed from the list shared with the caller
                            // and the whole list is redrawn. On failure, the row stays and the
                            // no-internet toast is shown.
                            list.remove(position);
                            notifyDataSetChanged();
                            Toast.makeText(context, context.getText(R.string.delete), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(context, context.getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
                        }

                    });
        }
    }
}
