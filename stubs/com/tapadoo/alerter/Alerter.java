// Stand-in for com.tapadoo.android:alerter (not served): shows the text (and a progress bar) over the activity's content.
package com.tapadoo.alerter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows and removes the alert at once with no animation, where the library slides it in from the
 * top and animates it out.
 */
public final class Alerter {
    private static View current;
    private final Activity activity;
    private final LinearLayout alert;
    private final TextView text;
    private final ProgressBar progress;
    private long duration = 3000;
    private boolean vibrate, blockOutsideTouch;

    private Alerter(Activity activity) {
        this.activity = activity;
        alert = new LinearLayout(activity);
        alert.setOrientation(LinearLayout.VERTICAL);
        text = new TextView(activity);
        alert.addView(text);
        progress = new ProgressBar(activity);
        progress.setVisibility(View.GONE);
        alert.addView(progress);
    }

    /** Starts a new alert; the one shown is taken away. */
    public static Alerter create(Activity activity) {
        hide();
        return new Alerter(activity);
    }

    public static void hide() {
        if (current != null)
            remove(current);
    }

    private static void remove(View view) {
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        if (current == view)
            current = null;
    }

    public Alerter setText(CharSequence value) {
        text.setText(value);
        return this;
    }

    public Alerter setBackgroundColorInt(int color) {
        alert.setBackgroundColor(color);
        return this;
    }

    public Alerter setProgressColorInt(int color) {
        progress.setIndeterminateTintList(ColorStateList.valueOf(color));
        return this;
    }

    public Alerter enableProgress(boolean enable) {
        progress.setVisibility(enable ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Vibrates on show (needs the VIBRATE permission in the manifest). */
    public Alerter enableVibration(boolean enable) {
        vibrate = enable;
        return this;
    }

    /** Touches outside the alert reach nothing below it. */
    public Alerter disableOutsideTouch() {
        blockOutsideTouch = true;
        return this;
    }

    /** A fling on the alert takes it away. */
    public Alerter enableSwipeToDismiss() {
        GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                hide();
                return true;
            }
        });
        alert.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        return this;
    }

    /** Milliseconds until the alert goes away by itself (3000 unless set). */
    public Alerter setDuration(long milliseconds) {
        duration = milliseconds;
        return this;
    }

    public Alerter setOnClickListener(View.OnClickListener listener) {
        alert.setOnClickListener(listener);
        return this;
    }

    public void show() {
        View shown = alert;
        if (blockOutsideTouch) {
            FrameLayout shield = new FrameLayout(activity);
            shield.setClickable(true);
            shield.addView(alert, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            shown = shield;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(shown, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                blockOutsideTouch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        current = shown;
        if (vibrate)
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
        View view = shown;
        new Handler(Looper.getMainLooper()).postDelayed(() -> remove(view), duration);
    }
}
