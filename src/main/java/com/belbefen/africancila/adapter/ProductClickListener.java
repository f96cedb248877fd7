package com.belbefen.africancila.adapter;

import android.view.View;

/**
 * Holds the nine strings and the holder captured at bind time, and hands them back to the adapter
 * on click.
 */
public final class ProductClickListener implements View.OnClickListener {
    private final ProductAdapter productAdapter;
    private final String first;
    private final String ninth;
    private final String second;
    private final ProductAdapter.viewHolder holder;
    private final String third;
    private final String fourth;
    private final String fifth;
    private final String sixth;
    private final String seventh;
    private final String eighth;

    public ProductClickListener(ProductAdapter productAdapter, String str, String str2, ProductAdapter.viewHolder viewholder, String str3, String str4, String str5, String str6, String str7, String str8, String str9) {
        this.productAdapter = productAdapter;
        this.first = str;
        this.second = str2;
        this.holder = viewholder;
        this.third = str3;
        this.fourth = str4;
        this.fifth = str5;
        this.sixth = str6;
        this.seventh = str7;
        this.eighth = str8;
        this.ninth = str9;
    }

    @Override
    public final void onClick(View view) {
        // Arguments go out in constructor order: two strings, the holder, then the other seven
        // strings, then the clicked view.
        this.productAdapter._lambda$onBindViewHolder$3$ProductAdapter(this.first, this.second, this.holder, this.third, this.fourth, this.fifth, this.sixth, this.seventh, this.eighth, this.ninth, view);
    }
}
