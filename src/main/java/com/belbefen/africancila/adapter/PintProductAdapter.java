/*
 * Pages through product images in a ViewPager, each page showing one image with its code
 * underneath and a progress bar while the image loads. Pages are built in instantiateItem from the
 * same position in two parallel lists. Each page is returned as its own key, which
 * isViewFromObject checks by identity and destroyItem removes.
 */
package com.belbefen.africancila.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belbefen.africancila.R;
import com.belbefen.africancila.utils.Glide_Error;
import com.belbefen.africancila.utils.TouchViewPagerIMageView;

import java.util.ArrayList;

public class PintProductAdapter extends PagerAdapter {

    /**
     * This runs parallel to listCode: position i shows image listImage[i] with code listCode[i],
     * so listCode needs at least as many entries as listImage.
     */
    private final ArrayList<String> listImage;
    private final ArrayList<String> listCode;
    private final Context context;


    public PintProductAdapter(Context context, ArrayList<String> listImage, ArrayList<String> listCode) {
        this.context = context;
        this.listImage = listImage;
        this.listCode = listCode;
    }

    @Override
    public int getCount() {

        // A null image list gives zero pages rather than failing.
        if (listImage != null) {

            return listImage.size();

        } else {

            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.format_product_pint, container, false);
        TouchViewPagerIMageView imageView = view.findViewById(R.id.imageItemProductPint);
        TextView textView = view.findViewById(R.id.textItemProductPint);
        ProgressBar progressBar = view.findViewById(R.id.progressItemProductPint);

        // The code is read at the same position as the image, so a shorter code list throws
        // IndexOutOfBoundsException here.
        textView.setText(listCode.get(position));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // With a context Glide cannot use, no load starts, and the progress bar keeps the
        // visibility set in the layout.
        if (Glide_Error.isValidContextForGlide(context)) {

            progressBar.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(listImage.get(position))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide still handle the failure on the target;
                            // only the progress bar is hidden here.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);


                            // Returning false lets Glide put the loaded drawable into the image
                            // view as usual.
                            return false;
                        }
                    })
                    .into(imageView);
        }

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root of format_product_pint to be a RelativeLayout; any other root
        // throws ClassCastException.
        container.removeView((RelativeLayout) object);
    }

}
