/*
 * Shows one product's name, description, price and four slider images taken from the launching
 * intent, and lets the user add the product to the local cart. The add button first asks
 * Database.checkOrder whether the product id is already in the cart. If it is, the button offers
 * the cart screen; otherwise it opens a bottom sheet where a quantity is chosen. Confirming the
 * sheet checks the cart again, inserts one OrderModel row and increments a badge counter kept in
 * the "cartBadge" preferences.
 */
package com.belbefen.africancila.fragment.bottom.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.belbefen.africancila.R;
import com.belbefen.africancila.database.Database;
import com.belbefen.africancila.pojo.OrderModel;
import com.belbefen.africancila.ui.ShoppingActivity;
import com.belbefen.africancila.utils.BottomSheetScreenUtils;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.util.HashMap;
import java.util.Set;

public class DetailsProductHomeActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {


    /**
     * The product values are read once in getIntentData; name, desc and unit already hold the
     * variant for the current language.
     */
    private String id;
    private String name;
    private String unit;
    private String cost;
    private String desc;
    private String imageUrl0;
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;

    /**
     * Quantity in the bottom sheet, re-read from its text field on every button press.
     */
    private int count;
    private double calcCost;
    private TextView nameProductDetails;
    private TextView costProductDetails;
    private TextView descProductDetails;
    private SliderLayout mDemoSlider;
    /**
     * Working copy of the stored cart badge count, written back after each successful add.
     */
    private int budge;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_product);

        mDemoSlider = findViewById(R.id.slider);

        nameProductDetails = findViewById(R.id.nameProductDetails);
        descProductDetails = findViewById(R.id.descProductDetails);
        costProductDetails = findViewById(R.id.costProductDetails);

        // getIntentData must run first, because fillSliderImage and setDataFromIntent read the
        // fields it fills.
        getIntentData();
        fillSliderImage();
        setDataFromIntent();

        findViewById(R.id.addToShopping).setOnClickListener(v -> {

            Database database = new Database(DetailsProductHomeActivity.this);
            // This check keeps the quantity sheet from opening for a product already in the cart.
            int inCart = database.checkOrder(id);
            if(inCart ==1){
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.thisProductInCartBefore))
                        .setPositiveButton(getString(R.string.OK), null)
                        .setNegativeButton(getString(R.string.goToMyCart), (dialog, which) -> {
                            Intent intent = new Intent(this, ShoppingActivity.class);
                            startActivity(intent);
                        })
                        .create();
                alertDialog.show();

            }else{
                showDialog();
            }
        });
    }

    private void setDataFromIntent() {
        nameProductDetails.setText(name);
        descProductDetails.setText(desc);
        // cost is shown as received from the intent, followed by the currency string.
        costProductDetails.setText(cost+" "+getString(R.string.LE));
    }


    private void showDialog() {
        @SuppressLint("SetTextI18n") final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        final View view = LayoutInflater.from(DetailsProductHomeActivity.this).inflate(R.layout.layout_add_shopping, null);

        bottomSheetDialog.setContentView(view);
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());

        // The peek height comes from BottomSheetScreenUtils instead of the sheet's default.
        int height = new BottomSheetScreenUtils(DetailsProductHomeActivity.this).getHeight();
        behavior.setPeekHeight(height);

        view.findViewById(R.id.cancel).setOnClickListener(view1 -> bottomSheetDialog.dismiss());
        TextView nameProductLayout = view.findViewById(R.id.nameProductLayout);
        TextView costProductLayout = view.findViewById(R.id.costProductLayout);
        TextView finalCostProductLayout = view.findViewById(R.id.finalCostProductLayout);
        TextView unitProductLayout = view.findViewById(R.id.unitProductLayout);
        EditText countProductLayout = view.findViewById(R.id.countProductLayout);

        nameProductLayout.setText(name);
        costProductLayout.setText(cost+" "+getString(R.string.LE));
        unitProductLayout.setText(unit);
        finalCostProductLayout.setText(cost+" "+getString(R.string.LE));
        // The starting count is whatever the layout's quantity field holds. There is no "0" prefix
        // here, unlike the button handlers, so that text must parse as an integer.
        count = Integer.parseInt(countProductLayout.getText().toString().trim());
        // cost must be a decimal string. With cost "2.5", pressing increase from 1 gives count 2
        // and shows 5.0, since 2 * 2.5 is printed as a double.
        calcCost = Double.parseDouble(cost);
        countProductLayout.setText(count+"");
        view.findViewById(R.id.increaseProductLayout).setOnClickListener(v -> {
            // An emptied field reads as 0.
            count = Integer.parseInt("0" + countProductLayout.getText().toString().trim());
            count = count + 1;
            countProductLayout.setText(count+"");
            calcCost = Double.parseDouble(cost);
            finalCostProductLayout.setText(count*calcCost+"");
        });
        view.findViewById(R.id.decreaseProductLayout).setOnClickListener(v -> {
            // The guard uses the typed count, so these buttons never take it below 1. At count 1
            // or an emptied field this does nothing.
            count = Integer.parseInt("0" + countProductLayout.getText().toString().trim());
            if(count>1) {
                count = count - 1;
                countProductLayout.setText(count+"");
                calcCost = Double.parseDouble(cost);
                finalCostProductLayout.setText(count*calcCost+"");

            }
        });
        view.findViewById(R.id.addToShopping).setOnClickListener(v -> {
            // The typed value is read again, since the field can be edited by hand. Zero or an
            // emptied field shows a toast and adds nothing.
            count = Integer.parseInt("0" + countProductLayout.getText().toString().trim());
            if(count==0){
                Toast.makeText(DetailsProductHomeActivity.this, DetailsProductHomeActivity.this.getString(R.string.countOrder), Toast.LENGTH_SHORT).show();
            }else{
                Database database = new Database(DetailsProductHomeActivity.this);
                // Checked again when the sheet is confirmed, so a product added since the sheet
                // opened is not inserted a second time.
                int inCart = database.checkOrder(id);
                if(inCart ==1){
                    AlertDialog alertDialog = new AlertDialog.Builder(DetailsProductHomeActivity.this)
                            .setMessage(getString(R.string.thisProductInCartBefore))
                            .setPositiveButton(getString(R.string.OK), null)
                            .setNegativeButton(getString(R.string.goToMyCart), (dialog, which) -> {
                                Intent intent = new Intent(this, ShoppingActivity.class);
                                startActivity(intent);
                            })
                            .create();
                    alertDialog.show();


                }else{
                    // The row stores the unit cost as Price and the typed count as Quantify; the
                    // total shown in the sheet is not saved.
                    new Database(DetailsProductHomeActivity.this).addToCart(new OrderModel(
                            id,

                            name,
                            String.valueOf(count),
                            String.valueOf(cost),
                            desc
                    ));

                    // A missing badge reads as 0 and becomes 1, and a stored 4 becomes 5. A
                    // negative value is reset to 0 instead of incremented, so -3 gives 0.
                    budge = getSharedPreferences("cartBadge", Context.MODE_PRIVATE).getInt("badge", 0);
                    if(budge>=0){
                        budge = budge+1;
                    }else{
                        budge =0;
                    }
                    getSharedPreferences("cartBadge",Context.MODE_PRIVATE).edit().putInt("badge", budge).apply();

                    AlertDialog alertDialog = new AlertDialog.Builder(DetailsProductHomeActivity.this)
                            .setMessage(getString(R.string.AddedSuccessfully))
                            .setPositiveButton(getString(R.string.OK), null)
                            .create();
                    alertDialog.show();
                }
            }

        });



        bottomSheetDialog.show();
    }

    private void fillSliderImage() {
        // get images url
        HashMap<String, String> url_maps = new HashMap<>();
        // The keys double as slide captions. HashMap iteration does not follow insertion order, so
        // the slides may not appear as image 1 to image 4.
        url_maps.put("image 1", imageUrl0);
        url_maps.put("image 2", imageUrl1);
        url_maps.put("image 3", imageUrl2);
        url_maps.put("image 4", imageUrl3);

        Set<String> getUrl = url_maps.keySet();
        for (String name : getUrl) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description(name)
                    .image(url_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            // add extra information
            textSliderView.bundle(new Bundle());
            // Each slide's bundle carries its URL under "extra"; onSliderClick here does not read
            // it.
            textSliderView.getBundle()
                    .putString("extra", url_maps.get(name));

            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Background2Foreground);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // While auto-cycling, the slides advance every 4000 ms; onStart starts the cycle and
        // onStop stops it.
        mDemoSlider.setDuration(4000);
        mDemoSlider.addOnPageChangeListener(this);

    }

    private void getIntentData() {

        Intent intent = getIntent();
        // id, cost and the image URLs are the same for every language; only name, desc and unit
        // depend on it.
        id = intent.getStringExtra("id");

        final SharedPreferences preferences = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        String language = preferences.getString("Language",null);
        // A missing or empty language uses the plain extras, as "ar" does. Any other value leaves
        // name, desc and unit null.
        if(language !=null && language.length()>0) {
            switch (language) {
                case "ar":
                    name = intent.getStringExtra("name");
                    desc = intent.getStringExtra("desc");
                    unit = intent.getStringExtra("unit");

                    break;
                case "en":
                    name = intent.getStringExtra("nameEN");
                    desc = intent.getStringExtra("descEN");
                    unit = intent.getStringExtra("unitEN");

                    break;
            }
        }else{
            name = intent.getStringExtra("name");
            desc = intent.getStringExtra("desc");
            unit = intent.getStringExtra("unit");

        }

        cost = intent.getStringExtra("cost");

        imageUrl0 = intent.getStringExtra("imageUrl0");
        imageUrl1 = intent.getStringExtra("imageUrl1");
        imageUrl2 = intent.getStringExtra("imageUrl2");
        imageUrl3 = intent.getStringExtra("imageUrl3");


    }

    @Override
    protected void onStop() {
        // Auto-cycling is stopped before super.onStop so the slider does not keep advancing while
        // the screen is hidden.
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDemoSlider.startAutoCycle();
    }


    /**
     * The slider and page callbacks are required by the implemented interfaces and do nothing
     * here.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
