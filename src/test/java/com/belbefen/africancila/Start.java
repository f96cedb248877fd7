/*
 * Launches the app the way the launcher would, following each activity that the current one starts
 * until none is started. It then prints the final screen's class and title, plus every visible
 * non-empty text. Setting the system property start.login to 1 first stores the logged-in flag, so
 * the chain takes the logged-in path.
 */
package com.belbefen.africancila;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: runs the app from its launcher activity and prints the screen it lands on. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if ("1".equals(System.getProperty("start.login"))) {
            context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("isLogin", 1).commit();
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // Each activity is built from the intent that started it. Idling the main looper runs its
        // posted work, so any start of a next activity is recorded before it is read.
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(activity);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " — " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden views and everything under them are skipped; the walk goes depth-first in child
        // order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
