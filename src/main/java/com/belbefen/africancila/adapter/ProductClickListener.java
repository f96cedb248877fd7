/*
 * Carries one product row's values, fixed when the listener is built, and on a tap passes them
 * with the clicked view to ProductAdapter.onAddCartClick. ProductAdapter does the cart work; this
 * class only holds and forwards the data.
 */
package com.belbefen.africancila.adapter;

import android.view.View;

public final class ProductClickListener implements View.OnClickListener {
    private final ProductAdapter productAdapter;
    private final String id;
    private final String unitEN;
    private final String language;
    private final ProductAdapter.viewHolder holder;
    private final String name;
    private final String desc;
    private final String cost;
    private final String unit;
    private final String nameEN;
    private final String descEN;

    /**
     * The constructor takes its arguments in the same order onAddCartClick expects them. That
     * order differs from the field declarations, where unitEN is declared second but passed last.
     */
    public ProductClickListener(ProductAdapter productAdapter, String id, String language, ProductAdapter.viewHolder holder, String name, String desc, String cost, String unit, String nameEN, String descEN, String unitEN) {
        this.productAdapter = productAdapter;
        this.id = id;
        this.language = language;
        this.holder = holder;
        this.name = name;
        this.desc = desc;
        this.cost = cost;
        this.unit = unit;
        this.nameEN = nameEN;
        this.descEN = descEN;
        this.unitEN = unitEN;
    }

    @Override
    public final void onClick(View view) {
        this.productAdapter.onAddCartClick(this.id, this.language, this.holder, this.name, this.desc, this.cost, this.unit, this.nameEN, this.descEN, this.unitEN, view);
    }
}
