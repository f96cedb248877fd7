/*
 * Shows categories in a RecyclerView, each with an image and a name chosen by the saved app
 * language, and lets the list be narrowed by a text filter. The list given to the constructor is
 * kept as the full source. The Filter builds a list of matches off the main thread, and
 * publishResults swaps it into the shown list and refreshes, so binding and getItemCount work on
 * whatever is currently shown. Tapping a row opens SubCategoryActivity with the category id and
 * the chosen name.
 */
package com.belbefen.africancila.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbefen.africancila.R;
import com.belbefen.africancila.fragment.bottom.subCategory.SubCategoryActivity;
import com.belbefen.africancila.pojo.CategoryModel;
import com.belbefen.africancila.utils.Glide_Error;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.viewHolder> implements Filterable {

    private final Context context;

    /**
     * Rows being shown: it starts as the full list and is replaced by each published filter
     * result.
     */
    private List<CategoryModel> list;
    /**
     * Holds the full list passed to the constructor. Filtering only reassigns `list`, on the main
     * thread, and never changes this reference.
     */
    private final List<CategoryModel> listFilter;



    public CategoryAdapter(List<CategoryModel> list, Context context) {
        this.list = list;
        listFilter = list;
        this.context = context;
    }

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lower-cased and trimmed, so " Rice " and "rice" filter the same way.
            String charString = constraint.toString().toLowerCase().trim();
            // This runs on a worker thread, so the shown `list` is left alone here; publishResults
            // swaps it in on the main thread.
            List<CategoryModel> result;

            if (charString.isEmpty()) {

                // An empty or all-space query brings back the full list itself, not a copy of it.
                result = listFilter;

            } else {

                List<CategoryModel> filteredList = new ArrayList<>();

                for (CategoryModel row : listFilter) {

                    // This is a case-insensitive substring match on getName only, and rows with a
                    // null name never match. Example: the query "ri" keeps "Brown Rice" and "Rice"
                    // but drops "Beans".
                    if (row.getName() != null && row.getName().toLowerCase().contains(charString)) {
                        filteredList.add(row);
                    }
                }
                result = filteredList;
            }

            FilterResults filterResults = new FilterResults();

            filterResults.values = result;

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            list = (ArrayList<CategoryModel>) results.values;

            // The whole list is refreshed, since a filter result can add and remove rows anywhere.
            notifyDataSetChanged();
        }
    };


    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.format_category, parent, false);

        return new viewHolder(view);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {

        String id = list.get(position).getId();
        String name = list.get(position).getName();
        String nameEN = list.get(position).getNameEN();


        holder.setImage(list.get(position).getImageUrl());

        // The language is read on every bind, so a change to the saved setting shows on rows as
        // they are rebound.
        SharedPreferences prefs = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        String language = prefs.getString("Language", null);

        // A missing or empty setting shows the default name. "ar" shows getName, and "en" shows
        // getNameEN and also sends it on. Any other value leaves the text view as it was and sends
        // a null name.
        if (language != null && language.length() > 0) {

            if (language.equals("ar")) {
                holder.setTextView(name);
            } else if (language.equals("en")) {
                holder.setTextView(nameEN);
                name = nameEN;
            } else {
                name = null;
            }

        } else {
            holder.setTextView(name);
        }

        // The lambda needs an effectively final variable, and name may have been reassigned above.
        String finalName = name;
        holder.itemView.setOnClickListener(v -> {

            Intent intent = new Intent(context, SubCategoryActivity.class);
            intent.putExtra("nameCategory",finalName );
            intent.putExtra("idCategory",id );
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // This counts the shown rows, so after filtering it is the number of matches.
        return list.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    class viewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView textView;

        viewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageItemPager);
            textView = itemView.findViewById(R.id.textItemPager);
        }

        void setImage(String im) {

            // Loading is skipped for a context Glide cannot use, and the view is left untouched. A
            // null URL clears the picture a recycled view showed before.
            if (im != null && Glide_Error.isValidContextForGlide(context)) {

                Glide.with(context)
                        .load(im)
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                        .into(imageView);
            } else if (Glide_Error.isValidContextForGlide(context)) {
                Glide.with(context).clear(imageView);
            }
        }

        void setTextView(String text) {

            textView.setText(text);
        }

    }
}
