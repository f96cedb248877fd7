/*
 * Gives the display height in pixels from the held context's resources.
 */
package com.belbefen.africancila.utils;

import android.content.Context;

public class BottomSheetScreenUtils {
    private final Context context;

    public BottomSheetScreenUtils(Context context) {
        this.context = context;
    }

    public int getHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
