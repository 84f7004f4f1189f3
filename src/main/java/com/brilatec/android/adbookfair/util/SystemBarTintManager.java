/*
 * The constructor builds one tint view, sizes it to the platform's status_bar_height, pins it to
 * the top of the activity's decor view and hides it. The setters then change its visibility and
 * background colour. The constructor adds the view to the decor view at once, so the activity's
 * window must already have one.
 */
package com.brilatec.android.adbookfair.util;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Paints a coloured view behind a translucent status bar (API 19+): the view sits at the top of
 * the window's decor view with the height of the status bar.
 */
public class SystemBarTintManager {

    private final Activity activity;
    private final View statusBarTintView;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        // The view stays invisible and takes no space until setStatusBarTintEnabled(true) is
        // called.
        statusBarTintView.setVisibility(View.GONE);
        decorView.addView(statusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }


    public void setStatusBarTintColor(int color) {
        statusBarTintView.setBackgroundColor(color);
    }

    public void setStatusBarTintResource(int colorRes) {
        // Turns the colour resource into an ARGB value and passes it on to setStatusBarTintColor.
        setStatusBarTintColor(ContextCompat.getColor(activity, colorRes));
    }

    private static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // When the platform has no such dimension, the height is 0 and the tint shows nothing even
        // when enabled.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
