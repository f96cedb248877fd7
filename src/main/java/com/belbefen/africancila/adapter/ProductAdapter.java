/*
 * Binds products to rows that show an image, a name and description in the chosen language, a
 * price and a relative age, and narrows the rows by name through its Filter. The language comes
 * from the "Language" preference: "en" picks the English fields, and empty or "ar" picks the
 * default ones, both for display and for what is added to the cart. Tapping a row or its details
 * view opens DetailsProductHomeActivity with every product field. onAddCartClick checks whether
 * the product is already in the cart, then opens a bottom sheet for the quantity. Adding writes an
 * order to Database, raises the stored cart badge and restarts ProductHomeActivity.
 */
package com.belbefen.africancila.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belbefen.africancila.R;
import com.belbefen.africancila.database.Database;
import com.belbefen.africancila.fragment.bottom.category.DetailsProductHomeActivity;
import com.belbefen.africancila.fragment.bottom.category.ProductHomeActivity;
import com.belbefen.africancila.pojo.OrderModel;
import com.belbefen.africancila.pojo.ProductModel;
import com.belbefen.africancila.ui.ShoppingActivity;
import com.belbefen.africancila.utils.BottomSheetScreenUtils;
import com.belbefen.africancila.utils.Glide_Error;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.viewHolder> implements Filterable {
    private final Context context;
    /**
     * Rows shown now; the filter replaces this reference, while listFilter keeps the list given to
     * the constructor, so every search starts again from the full set.
     */
    private List<ProductModel> list;
    private final List<ProductModel> listFilter;
    /**
     * Quantity and unit price of the open add-to-cart sheet; all sheets opened from this adapter
     * share these fields, and each click handler re-reads them from the sheet before use.
     */
    private int count;
    private int cartBadge;
    private double calcCost;

    public ProductAdapter(List<ProductModel> list, Context context) {
        this.context = context;
        listFilter = list;
        this.list = list;
    }


    @NotNull
    @Override
    public viewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.format_product, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull viewHolder holder, int position) {
        // Holders are kept out of RecyclerView's reuse pool, so a view built for one product is
        // not rebound with another product's listeners and image.
        holder.setIsRecyclable(false);
        String id = list.get(position).getId();
        String id_category = list.get(position).getId_category();
        String nameCategory = list.get(position).getNameCategory();
        String name = list.get(position).getName();
        String nameEN = list.get(position).getNameEN();
        String desc = list.get(position).getDesc();
        String descEN = list.get(position).getDescEN();
        String cost = list.get(position).getCost();
        String unit = list.get(position).getUnit();
        String unitEN = list.get(position).getUnitEN();
        String imageUrl0 = list.get(position).getImageUrl0();
        String imageUrl1 = list.get(position).getImageUrl1();
        String imageUrl2 = list.get(position).getImageUrl2();
        String imageUrl3 = list.get(position).getImageUrl3();
        long time = list.get(position).getTimestamp().getTime();
        // The preference is read again on every bind, so a language change shows up as rows are
        // rebound.
        SharedPreferences localeSharedPreferences = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        String language = localeSharedPreferences.getString("Language", null);
        if (language != null && language.length() > 0) {
            if (language.equals("ar")) {
                holder.setData(imageUrl0, name, desc, cost, time);
            } else if (language.equals("en")) {
                holder.setData(imageUrl0, nameEN, descEN, cost, time);
            }
        } else {
            holder.setData(imageUrl0, name, desc, cost, time);
        }

        // The extras carry both language variants and all four image URLs, so the details screen
        // can choose for itself. One Intent is shared by both click listeners below.
        Intent intent = new Intent(context, DetailsProductHomeActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("id_category", id_category);
        intent.putExtra("nameCategory", nameCategory);
        intent.putExtra("name", name);
        intent.putExtra("nameEN", nameEN);
        intent.putExtra("desc", desc);
        intent.putExtra("descEN", descEN);
        intent.putExtra("unit", unit);
        intent.putExtra("unitEN", unitEN);
        intent.putExtra("cost", cost);
        intent.putExtra("imageUrl0", imageUrl0);
        intent.putExtra("imageUrl1", imageUrl1);
        intent.putExtra("imageUrl2", imageUrl2);
        intent.putExtra("imageUrl3", imageUrl3);
        holder.itemView.setOnClickListener(view -> context.startActivity(intent));
        holder.showDetailsProductHome.setOnClickListener(view -> context.startActivity(intent));

        holder.addCart.setOnClickListener(new ProductClickListener(this, id, language, holder, name, desc, cost, unit, nameEN, descEN, unitEN));
    }

    /**
     * A checkOrder result of 1 is taken to mean the product is already in the cart. In that case a
     * dialog offers OK or a jump to ShoppingActivity, and no sheet opens. Otherwise the language
     * picks which name, description and unit reach addToCart.
     */
    void onAddCartClick(String id, String language, viewHolder holder, String name, String desc, String cost, String unit, String nameEN, String descEN, String unitEN, View view) {

            if (new Database(context).checkOrder(id) == 1) {
                new AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.thisProductInCartBefore))
                        .setPositiveButton(context.getString(R.string.OK), null)
                        .setNegativeButton(context.getString(R.string.goToMyCart), (dialogInterface, i) -> {
                            context.startActivity(new Intent(context, ShoppingActivity.class));
                        }).create().show();
            } else {
                if (language != null && language.length() > 0) {
                    if (language.equals("ar")) {
                        holder.addToCart(id, name, desc, cost, unit);
                    } else if (language.equals("en")) {
                        holder.addToCart(id, nameEN, descEN, cost, unitEN);
                    }
                } else {
                    holder.addToCart(id, name, desc, cost, unit);
                }

            }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Matching is a case-insensitive substring test on getName only, so English names are not
     * searched. For example " Tea " becomes "tea" and matches "Green Tea". Products with a null
     * name are skipped, and an empty query restores listFilter.
     */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString().toLowerCase().trim();

            FilterResults results = new FilterResults();
            List<ProductModel> result;

            if (filterString.isEmpty()) {
                result = listFilter;
            } else {
                ArrayList<ProductModel> tempList = new ArrayList<>();
                for (ProductModel product : listFilter) {
                    if (product.getName() != null && product.getName().toLowerCase().contains(filterString)) {
                        tempList.add(product);
                    }
                }
                result = tempList;
            }
            // This runs on a worker thread, so the shown list is left alone: publishResults assigns
            // it on the main thread and then redraws every row.
            results.values = result;
            return results;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            list = (ArrayList<ProductModel>) results.values;
            notifyDataSetChanged();
        }
    };

    class viewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageItemProductHome;
        private final TextView textItemProductHome;
        private final TextView descProductHome;
        private final TextView timeProductHome;
        private final TextView costProductHome;
        private final TextView showDetailsProductHome;
        private final ImageView addCart;

        viewHolder(View view) {
            super(view);
            imageItemProductHome = view.findViewById(R.id.imageItemProductHome);
            textItemProductHome = view.findViewById(R.id.textItemProductHome);
            descProductHome = view.findViewById(R.id.descProductHome);
            timeProductHome = view.findViewById(R.id.timeProductHome);
            costProductHome = view.findViewById(R.id.costProductHome);
            showDetailsProductHome = view.findViewById(R.id.showDetailsProductHome);
            addCart = view.findViewById(R.id.addCart);

        }

        /**
         * The image loads only when it is non-null and Glide_Error accepts the context; the
         * placeholder shows while it loads. The price gets the currency string with no space. The
         * age is relative at minute resolution, for example "5 minutes ago".
         */
        void setData(String image, String name, String desc, String cost, long time) {

            if (Glide_Error.isValidContextForGlide(context) && image != null) {
                Glide.with(context)
                        .load(image)
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                        .into(imageItemProductHome);
            }


            textItemProductHome.setText(name);
            descProductHome.setText(desc);
            costProductHome.setText(cost + context.getString(R.string.LE));
            timeProductHome.setText(DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        }

        /**
         * Opens a bottom sheet where the quantity is chosen and the total price follows it. The
         * add button re-checks for a duplicate, stores the order, updates the badge and restarts
         * the product screen.
         */
        private void addToCart(String id, String name, String desc, String cost, String unit) {
            BottomSheetDialog dialog = new BottomSheetDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_add_shopping, null);
            dialog.setContentView(view);
            // The sheet's parent view exists only after setContentView, so this lookup must come
            // after it. The peek height is taken from BottomSheetScreenUtils.
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from((View) view.getParent());
            behavior.setPeekHeight(new BottomSheetScreenUtils(context).getHeight());
            view.findViewById(R.id.cancel).setOnClickListener(view1 -> dialog.dismiss());
            TextView nameProduct = view.findViewById(R.id.nameProductLayout);
            TextView costProduct = view.findViewById(R.id.costProductLayout);
            TextView finalCostProduct = view.findViewById(R.id.finalCostProductLayout);
            TextView unitProduct = view.findViewById(R.id.unitProductLayout);
            EditText countProduct = view.findViewById(R.id.countProductLayout);
            nameProduct.setText(name);
            costProduct.setText(cost + " " + context.getString(R.string.LE));
            finalCostProduct.setText(cost + " " + context.getString(R.string.LE));
            unitProduct.setText(unit);
            // The layout's starting text must parse as an integer, because no "0" prefix is added
            // here. The cost string must parse as a double, for example "12.5".
            count = Integer.parseInt(countProduct.getText().toString().trim());
            calcCost = Double.parseDouble(cost);

            countProduct.setText(String.valueOf(count));
            view.findViewById(R.id.increaseProductLayout).setOnClickListener(view12 -> {
                // Prefixing "0" turns an empty field into 0 and leaves "3" as 3 ("03"). Each step
                // multiplies the new count by the unit price, for example 3 × 12.5 = 37.5. The
                // total is written as the plain double text "37.5", without the currency string
                // the sheet opened with.
                count = Integer.parseInt("0" + countProduct.getText().toString().trim());
                count++;
                countProduct.setText(String.valueOf(count));
                calcCost = Double.parseDouble(cost);
                double totalCost = count * calcCost;
                finalCostProduct.setText(totalCost + "");
            });
            view.findViewById(R.id.decreaseProductLayout).setOnClickListener(view13 -> {
                // Decrease stops at 1, checked against the count in the field.
                count = Integer.parseInt("0" + countProduct.getText().toString().trim());
                if (count > 1) {
                    count--;
                    countProduct.setText(String.valueOf(count));
                    calcCost = Double.parseDouble(cost);
                    double totalCost = count * calcCost;
                    finalCostProduct.setText(totalCost + "");
                }
            });

            // A count of 0 (or an empty field) is refused with a toast. The duplicate check runs
            // again at submit time, and the stored quantity is the trimmed field text.
            view.findViewById(R.id.addToShopping).setOnClickListener(view14 -> {
                count = Integer.parseInt("0" + countProduct.getText().toString().trim());
                if (count == 0) {
                    Toast.makeText(context, context.getString(R.string.countOrder), Toast.LENGTH_SHORT).show();
                } else {
                    if (new Database(context).checkOrder(id) == 1) {
                        new AlertDialog.Builder(context)
                                .setMessage(context.getString(R.string.thisProductInCartBefore))
                                .setPositiveButton(context.getString(R.string.OK), null)
                                .setNegativeButton(context.getString(R.string.goToMyCart), (dialogInterface, i) -> {
                                    context.startActivity(new Intent(context, ShoppingActivity.class));
                                }).create().show();
                    } else {
                        // The order stores id, name, the quantity text, the unit price and the
                        // description, in that order. Name and description are the language-chosen
                        // values passed into addToCart.
                        new Database(context).addToCart(new OrderModel(
                                id,
                                name,
                                countProduct.getText().toString().trim(),
                                cost,
                                desc
                        ));
                        // The badge is kept in the "cartBadge" preferences under "badge". A stored
                        // value of 0 or more goes up by one, and a negative value is reset to 0.
                        cartBadge = context.getSharedPreferences("cartBadge", Context.MODE_PRIVATE).getInt("badge", 0);
                        if (cartBadge >= 0) {
                            cartBadge++;
                        } else {
                            cartBadge = 0;
                        }
                        context.getSharedPreferences("cartBadge", Context.MODE_PRIVATE).edit().putInt("badge", cartBadge).apply();
                        dialog.dismiss();
                        Toast.makeText(context, R.string.AddedSuccessfully, Toast.LENGTH_SHORT).show();

                        // The context must be an Activity. Its own category extras are forwarded,
                        // and a missing extra is passed on as null. The product screen is then
                        // started again and this activity finished, so the list is rebuilt after
                        // the add.
                        Intent intent = ((Activity) context).getIntent();
                        String idCategory = intent.getStringExtra("idCategory");
                        String idSubCategory = intent.getStringExtra("idSubCategory");
                        String nameCategory = intent.getStringExtra("nameCategory");

                        Intent intent1 = new Intent(context, ProductHomeActivity.class);
                        intent1.putExtra("nameCategory", nameCategory);
                        intent1.putExtra("idCategory", idCategory);
                        intent1.putExtra("idSubCategory", idSubCategory);
                        context.startActivity(intent1);
                        ((Activity) context).finish();
                    }
                }
            });
            dialog.show();
        }
    }
}
