/*
 * Returns false for a null context or for an Activity that is finishing or destroyed, and true for
 * any other context.
 */
package com.belbefen.africancila.utils;

import android.app.Activity;
import android.content.Context;

public class Glide_Error {

    public static boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }
}
