/*
 * Shows sub-categories in a RecyclerView, each as an image and a name chosen by the stored
 * "Language" setting, and opens ProductHomeActivity for the tapped row. Two list references are
 * kept: listFilter is the full list given to the constructor, and list is what the rows show. Both
 * start as the same object. The filter builds a matching subset of listFilter and swaps it into
 * list. From then on onBindViewHolder and getItemCount read that subset until the next filter
 * pass.
 */
package com.belbefen.africancila.adapter;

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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbefen.africancila.R;
import com.belbefen.africancila.fragment.bottom.category.ProductHomeActivity;
import com.belbefen.africancila.pojo.SubCategoryModel;
import com.belbefen.africancila.utils.Glide_Error;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.viewHolder> implements Filterable {

    /**
     * Full, unfiltered source that performFiltering always searches; this class never reassigns
     * it.
     */
    private List<SubCategoryModel> listFilter;
    /**
     * Rows currently shown; replaced on each filter pass and read by every bind and count.
     */
    private List<SubCategoryModel> list;
    private Context context;

    public SubCategoryAdapter(List<SubCategoryModel> listFilter, Context context) {
        this.context = context;
        this.listFilter = listFilter;
        this.list = listFilter;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.format_sub_category , parent ,false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {
        String id = list.get(position).getId();
        String id_category = list.get(position).getId_category();
        String name = list.get(position).getName();
        String nameEN = list.get(position).getNameEN();
        String image = list.get(position).getImageUrl();
        holder.setImage(image);

        String name_ = null;

        // The language comes from the "CommonPrefs" store. A missing or empty value uses name, as
        // "ar" does. Any other value sets no text, so a recycled row keeps its old label, and the
        // click passes a null name.
        final SharedPreferences preferences = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        String language = preferences.getString("Language",null);
        if(language !=null && language.length()>0) {
            switch (language) {
                case "ar":
                    name_ = name;
                    holder.setTextView(name_);
                    break;
                case "en":
                    name_ = nameEN;
                    holder.setTextView(name_);
                    break;
            }
        }else{
            name_ = name;
            holder.setTextView(name_);
        }
        // Copied into an effectively final local so the click lambda can capture it.
        String finalName = name_;
        holder.itemView.setOnClickListener(v -> {

            // A row whose category id or name has not arrived yet shows a toast instead of opening
            // the product screen.
            if(id_category !=null&&name !=null) {
                final Intent intent = new Intent(context, ProductHomeActivity.class);
                // The extras carry the sub-category id, its parent category id and the label shown
                // for the current language.
                intent.putExtra("idSubCategory", id);
                intent.putExtra("idCategory", id_category);
                intent.putExtra("nameCategory", finalName);

                context.startActivity(intent);
            }else{
                Toast.makeText(context, "يرجى الانتظار لتنزيل البيانات", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so bound positions index into list, never into listFilter.
        return list.size();
    }


    /**
     * An inner (non-static) class, so setImage and showAlert can use the adapter's context.
     */
    class viewHolder extends RecyclerView.ViewHolder{

        private ImageView imageSubCategory;
        private TextView textSubCategory;
        viewHolder(@NonNull View itemView) {
            super(itemView);

            imageSubCategory = itemView.findViewById(R.id.imageSubCategory);
            textSubCategory = itemView.findViewById(R.id.textSubCategory);
        }

        void setImage(String url) {

            // A null URL loads nothing and clears the picture a recycled view showed before.
            // Loading is skipped when Glide_Error.isValidContextForGlide rejects the adapter's context.
            if(url !=null) {
                if(Glide_Error.isValidContextForGlide(context)) {

                    Glide.with(context)
                            .load(url)
                            .apply(new RequestOptions().placeholder(R.drawable.placeholder))


                            .into(imageSubCategory);
                }
            } else if(Glide_Error.isValidContextForGlide(context)) {
                Glide.with(context).clear(imageSubCategory);
            }
        }
        void setTextView(String name){
            textSubCategory.setText(name);
        }

        private void showAlert(String message) {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton( "حسنا" , null )
                    .create()
                    .show();
        }

    }





    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Matching is a case-insensitive substring test on getName only; getNameEN is never checked.
     * For example, the pattern " Veg " is trimmed and lowered to "veg", which matches a name such
     * as "Vegetables".
     */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            String filterPattern = charSequence.toString().toLowerCase().trim();
            // This runs on a worker thread, so the shown `list` is only swapped in publishResults.
            List<SubCategoryModel> result;
            if (filterPattern.isEmpty()) {

                // An empty or all-space pattern puts back the full list object itself, not a copy.
                result = listFilter;
            } else {
                List<SubCategoryModel> tempList = new ArrayList<>();
                for (SubCategoryModel model : listFilter) {
                    // A sub-category with no name yet matches no pattern.
                    if (model.getName() != null && model.getName().toLowerCase().contains(filterPattern)) {
                        tempList.add(model);
                    }
                }
                result = tempList;
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = result;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // The list is assigned on the main thread before notifying.
            list = (ArrayList<SubCategoryModel>) filterResults.values;
            notifyDataSetChanged();
        }
    };


}
