/*
 * Applies the same translucent, theme3-tinted status bar setup from API 19 on as the action-bar
 * variant. Its params, however, fill the parent with no top margin, so they do not push content
 * below the status bar or action bar. It also exposes itself as a Context and as an
 * AppCompatActivity through two package-private getters.
 */
package com.brilatec.android.adbookfair.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.util.SystemBarTintManager;

public class KitkatStatusBarWithoutActionBarHeightActivity extends TrackedSherlockActivity {

    /**
     * Null below API 19; otherwise match-parent in both directions with default margins.
     */
    protected FrameLayout.LayoutParams params;

    SystemBarTintManager tintManager;

    protected Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        res = getResources();


        if (Build.VERSION.SDK_INT >= 19) {
            TypedValue tv = new TypedValue();


                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);



            setTranslucentStatus(true);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.theme3);

        }
    }
    /**
     * Only the translucent-status bit is toggled; all other window flags are kept.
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
     * Returns the pixel size of a named framework dimension, or 0 when no dimension has that name.
     */
    public int getInternalDimensionSize(Resources res, String key) {
        int result = 0;
        int resourceId = res.getIdentifier(key, "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }
    Context getMyContext(){return this;}
    AppCompatActivity getMyActivity(){return this;}

}
