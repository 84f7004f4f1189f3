/*
 * A base activity that works only from API 19 on. It makes the status bar translucent and paints a
 * tint view behind it with SystemBarTintManager. It also precomputes layout params whose top
 * margin clears both the status bar and the action bar. Both heights are read in pixels during
 * onCreate, so subclasses can use params and res after calling super.onCreate.
 */
package com.brilatec.android.adbookfair.activities;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.util.SystemBarTintManager;

public class KitkatStatusBarActivity extends TrackedSherlockActivity {

    /**
     * Stays null below API 19, because it is only built inside the version check.
     */
    protected FrameLayout.LayoutParams params;

    SystemBarTintManager tintManager;

    int mStatusBarHeight;

    protected Resources res;

    final String STATUS_BAR_HEIGHT_RES_NAME = "status_bar_height";

    int actionBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        res = getResources();


        if (Build.VERSION.SDK_INT >= 19) {
            TypedValue tv = new TypedValue();
            // If the theme does not resolve actionBarSize, actionBarHeight stays 0 and the margin
            // covers only the status bar.
            if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
            mStatusBarHeight = getInternalDimensionSize(res, STATUS_BAR_HEIGHT_RES_NAME);
            // content sits below both the translucent status bar and the action bar
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.topMargin = actionBarHeight + mStatusBarHeight;



            setTranslucentStatus(true);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.theme3);

        }
    }
    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags untouched,
     * then applies the attributes through setAttributes.
     */
    @TargetApi(19)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    /**
     * Looks up a framework dimension by name in the android package. getIdentifier returns 0 for
     * unknown names, and in that case the method returns 0 pixels.
     */
    public int getInternalDimensionSize(Resources res, String key) {
        int result = 0;
        int resourceId = res.getIdentifier(key, "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
