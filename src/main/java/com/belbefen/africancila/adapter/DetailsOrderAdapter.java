/*
 * Lists the items of one order, one row each, with the product name, unit price, quantity and a
 * computed line total. Rows are bound directly from the list given to the constructor.
 */
package com.belbefen.africancila.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.africancila.R;
import com.belbefen.africancila.pojo.OrderModel;

import java.util.List;

public class DetailsOrderAdapter extends RecyclerView.Adapter<DetailsOrderAdapter.viewHolder> {

    private List<OrderModel> list;
    private Context context;

    public DetailsOrderAdapter(List<OrderModel> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.format_view_my_order, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {

        String name = list.get(position).getProductName();
        String cost = list.get(position).getPrice();
        String quantity = list.get(position).getQuantity();
        // Price and quantity arrive as text and must parse as numbers; a null or non-numeric value
        // throws here, and the row is not bound.
        double my_cost = Double.parseDouble(cost);
        double my_quantity = Double.parseDouble(quantity);
        // The total is printed in Java's double form. For example, price "12.5" and quantity "2"
        // give "25.0", while the price and quantity columns show the raw strings.
        String total = String.valueOf(my_cost * my_quantity);

        holder.setData(name, cost, quantity, total);


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {

        /**
         * Each holder keeps its four text views, so binding does no view lookups.
         */
        private TextView name, cost, quantity, total;

        viewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.nameViewMyOrder);
            cost = itemView.findViewById(R.id.costViewMyOrder);
            quantity = itemView.findViewById(R.id.quantityViewMyOrder);
            total = itemView.findViewById(R.id.totalViewMyOrder);
        }

        private void setData(String n, String c, String q, String t) {
            name.setText(n);
            cost.setText(c);
            quantity.setText(q);
            total.setText(t);
        }
    }
}
