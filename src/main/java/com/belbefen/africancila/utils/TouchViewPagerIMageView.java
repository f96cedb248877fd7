/*
 * An AppCompatImageView with nothing added. The two-argument constructor lets layouts inflate it
 * from XML.
 */
package com.belbefen.africancila.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchViewPagerIMageView extends AppCompatImageView {

    public TouchViewPagerIMageView(Context context) {
        super(context);
    }

    public TouchViewPagerIMageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
