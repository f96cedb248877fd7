/*
 * Shows cart orders as rows with name, unit price, quantity and a computed line total. Delete and
 * edit each go through a dialog, write the change to Database, then start ShoppingActivity again
 * and finish the current activity, so the rows are rebuilt from storage. The context must
 * therefore be an Activity. The edit dialog keeps its working quantity in the shared count field,
 * which each editItem call resets from the row's stored quantity.
 */
package com.belbefen.africancila.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.africancila.R;
import com.belbefen.africancila.database.Database;
import com.belbefen.africancila.pojo.OrderModel;
import com.belbefen.africancila.ui.ShoppingActivity;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class ShoppingAdapter extends RecyclerView.Adapter<ShoppingAdapter.viewHolder> {
    private final Context context;
    private final List<OrderModel> list;
    /**
     * Quantity being edited; held as a double, so saved values take the form "3.0".
     */
    private double count;

    public ShoppingAdapter(List<OrderModel> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @NotNull
    @Override
    public viewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.format_shopping, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull viewHolder holder, int position) {
        String productID = list.get(position).getProductID();
        String productName = list.get(position).getProductName();
        String price = list.get(position).getPrice();
        String quantity = list.get(position).getQuantity();

        // Price and quantity must both parse as doubles. For example "12.5" and "2" give "25.00";
        // the format uses two decimals in the device's default locale.
        holder.setData(productName, price, quantity,
                String.format("%.2f", Double.parseDouble(price) * Double.parseDouble(quantity)));

        // Both listeners capture this row's product id and stored quantity at bind time.
        holder.deleteShopping.setOnClickListener(view -> {
            holder.deleteItem(productID);
        });
        holder.editShopping.setOnClickListener(view -> {
            holder.editItem(productID, quantity);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {
        private final TextView nameShopping;
        private final TextView costShopping;
        private final TextView quantityShopping;
        private final TextView totalShopping;
        private final ImageView deleteShopping;
        private final ImageView editShopping;

        viewHolder(View view) {
            super(view);
            nameShopping = view.findViewById(R.id.nameShopping);
            costShopping = view.findViewById(R.id.costShopping);
            quantityShopping = view.findViewById(R.id.quantityShopping);
            totalShopping = view.findViewById(R.id.totalShopping);
            deleteShopping = view.findViewById(R.id.deleteShopping);
            editShopping = view.findViewById(R.id.editShopping);
        }

        private void setData(String productName, String price, String quantity, String total) {
            nameShopping.setText(productName);
            costShopping.setText(price);
            quantityShopping.setText(quantity);
            totalShopping.setText(total);
        }

        private void deleteItem(String productID) {
            new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.Doyouwanttodeletethisproduct))
                    .setPositiveButton(context.getString(R.string.yes), (dialogInterface, i) -> {
                        new Database(context).deleteItem(productID);
                        // The badge drops by one and stops at zero: 3 becomes 2, and 0 stays 0.
                        int cartBadge = context.getSharedPreferences("cartBadge", Context.MODE_PRIVATE).getInt("badge", 0);
                        if (cartBadge > 0) {
                            cartBadge--;
                        } else {
                            cartBadge = 0;
                        }
                        context.getSharedPreferences("cartBadge", Context.MODE_PRIVATE).edit().putInt("badge", cartBadge).apply();
                        Toast.makeText(context, "deleted", Toast.LENGTH_SHORT).show();
                        // The cart screen is started again and this one finished, so the deleted
                        // row disappears from a fresh list.
                        context.startActivity(new Intent(context, ShoppingActivity.class));
                        ((Activity) context).finish();
                    })
                    .setNegativeButton(context.getString(R.string.no), null)
                    .create().show();
        }

        private void editItem(String productID, String quantity) {
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_cart, null);
            // The dialog cannot be dismissed by tapping outside or pressing back, so only Cancel
            // or Save closes it.
            dialog.setCancelable(false);
            dialog.setView(view);

            TextView countEditCart = view.findViewById(R.id.countEditCart);
            countEditCart.setText(quantity);
            // A stored "2" becomes 2.0, and the field then shows "2.0" after the first step.
            count = Double.parseDouble(quantity);

            view.findViewById(R.id.decreaseEditCart).setOnClickListener(view2 -> {
                // Decrease stops at 1, while increase has no upper limit.
                if (count > 1) {
                    count--;
                    countEditCart.setText(String.valueOf(count));
                }
            });
            view.findViewById(R.id.increaseEditCart).setOnClickListener(view2 -> {
                count++;
                countEditCart.setText(String.valueOf(count));
            });
            view.findViewById(R.id.saveEditCart).setOnClickListener(view2 -> {
                // String.valueOf on the double writes, for example, "3.0" as the new quantity. The
                // line total then parses it again on the next bind.
                new Database(context).editItem(productID, String.valueOf(count));
                dialog.dismiss();
                context.startActivity(new Intent(context, ShoppingActivity.class));
                ((Activity) context).finish();
            });
            view.findViewById(R.id.cancel).setOnClickListener(view2 -> dialog.dismiss());


            dialog.show();
        }
    }
}
