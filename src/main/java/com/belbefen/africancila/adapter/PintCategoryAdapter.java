/*
 * Shows pint categories in a RecyclerView, each with an image and a name picked by the saved app
 * language. Tapping a row opens ProductPintActivity with the category id and the displayed name.
 * Rows are bound directly from the constructor's list, with no filtering.
 */
package com.belbefen.africancila.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbefen.africancila.R;
import com.belbefen.africancila.fragment.bottom.pint.ProductPintActivity;
import com.belbefen.africancila.pojo.PintCategoryModel;
import com.belbefen.africancila.utils.Glide_Error;

import java.util.List;

public class PintCategoryAdapter extends RecyclerView.Adapter<PintCategoryAdapter.viewHolder> {

    private final Context context;
    private final List<PintCategoryModel> list;


    public PintCategoryAdapter(List<PintCategoryModel> list, Context context) {

        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The row layout uses the parent for layout params but is not attached, because
        // RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.format_pint_category,parent,false);
        return new viewHolder(v);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {

        String id = list.get(position).getId();
        String name = list.get(position).getName();
        String nameEN = list.get(position).getNameEN();


        // Every bind with a usable context also replaces or clears the image left in a recycled
        // view.
        holder.setImage(list.get(position).getImageUrl());

        SharedPreferences prefs = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        // The language is read on each bind, so rows pick up a language change as they are
        // rebound.
        String language = prefs.getString("Language", null);

        // No saved language, or an empty one, shows getName. "ar" shows getName, and "en" shows
        // getNameEN and passes it on. Other codes leave the text view untouched and pass a null
        // name.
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

        // This is copied into an effectively final local because the lambda cannot capture the
        // reassigned name.
        String finalName = name;
        holder.itemView.setOnClickListener(v -> {

            Intent i = new Intent(context, ProductPintActivity.class);
            // ProductPintActivity receives the name as "nameCategory" and the id as "idCategory".
            i.putExtra("nameCategory",finalName );
            i.putExtra("idCategory",id );
            context.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        /**
         * These are looked up once in the constructor, so binding does no view searches.
         */
        private final TextView textView;


        viewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageItemCategoryPint);
            textView = itemView.findViewById(R.id.textItemCategoryPint);

        }

        void setImage(String im) {

            // A context Glide cannot use skips loading and leaves the view untouched. A null URL
            // clears the picture a recycled view showed before.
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
