/*
 * Stand-in for multiline-collapsingtoolbar's CollapsingToolbarLayout: a frame around the app bar's
 * content whose title is shown in the Toolbar it holds.
 */
package net.opacapp.multilinecollapsingtoolbar;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CollapsingToolbarLayout extends FrameLayout {

    private CharSequence title;

    public CollapsingToolbarLayout(Context context) {
        super(context);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This stub copies the title to the child Toolbars, unlike the library, which draws the title
     * itself as collapsing text.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Toolbar) {
                ((Toolbar) child).setTitle(title);
            }
        }
    }

    public CharSequence getTitle() {
        return title;
    }
}
