/*
 * Shows the lines of one order without any network call: the list is read from the Intent and
 * handed to a DetailsOrderAdapter on a vertical RecyclerView.
 */
package com.belbefen.africancila.fragment.drwaer.myOrder;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbefen.africancila.R;
import com.belbefen.africancila.adapter.DetailsOrderAdapter;
import com.belbefen.africancila.pojo.OrderModel;

import java.util.List;

/**
 * The lines of one order, passed by MyOrderAdapter in the extra "LIST".
 */
public class DetailsOrderActivity extends AppCompatActivity {

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_order);
        // The cast is unchecked, so the extra must hold a serializable List of OrderModel. A
        // missing extra yields null, which is passed to the adapter as-is.
        List<OrderModel> list = (List<OrderModel>) getIntent().getSerializableExtra("LIST");
        RecyclerView recyclerView = findViewById(R.id.recyclerViewDetailsOrder);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new DetailsOrderAdapter(list, this));
    }
}
