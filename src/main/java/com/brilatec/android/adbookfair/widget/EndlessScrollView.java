/*
 * ScrollView that passes each scroll change, with itself and the new and old offsets, to one
 * optional listener; any paging decision is left to that listener.
 */
package com.brilatec.android.adbookfair.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to a listener, which pages in more content when
 * the bottom is reached.
 */
public class EndlessScrollView extends ScrollView {

    /**
     * Receives the view itself so the listener can compare y with the child's height.
     */
    public interface EndlessScrollListener {
        void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private EndlessScrollListener scrollViewListener;

    public EndlessScrollView(Context context) {
        super(context);
    }

    public EndlessScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndlessScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(EndlessScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set this behaves as a plain ScrollView.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
