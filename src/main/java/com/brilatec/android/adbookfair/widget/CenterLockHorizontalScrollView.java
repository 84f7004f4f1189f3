package com.brilatec.android.adbookfair.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip of an adapter's item views (the home preview cards) that can centre an item
 * and tells a listener when a scroll has come to rest.
 */
public class CenterLockHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }

    /**
     * Milliseconds between position checks.
     */
    private static final int SCROLL_CHECK_DELAY = 100;

    private OnScrollStoppedListener onScrollStoppedListener;
    private int initialPosition;
    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            // Scrolling counts as stopped once the position is unchanged over one interval. Until
            // then the task keeps re-posting itself.
            if (initialPosition == getScrollX()) {
                if (onScrollStoppedListener != null) {
                    onScrollStoppedListener.onScrollStopped();
                }
            } else {
                initialPosition = getScrollX();
                postDelayed(scrollerTask, SCROLL_CHECK_DELAY);
            }
        }
    };

    public CenterLockHorizontalScrollView(Context context) {
        super(context);
    }

    public CenterLockHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterLockHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollStopListener(OnScrollStoppedListener listener) {
        onScrollStoppedListener = listener;
    }

    /**
     * Watches the scroll position until it stops changing, then calls the listener.
     */
    public void startScrollerTask() {
        initialPosition = getScrollX();
        // Removing the pending run first keeps one chain of checks even when this is called
        // repeatedly.
        removeCallbacks(scrollerTask);
        postDelayed(scrollerTask, SCROLL_CHECK_DELAY);
    }

    /**
     * Replaces the items of the strip (the scroll view's LinearLayout child) with the adapter's
     * views.
     */
    public void setAdapter(Adapter adapter) {
        LinearLayout strip = getStrip();
        strip.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView means every item view is newly built, with none reused.
            strip.addView(adapter.getView(i, null, strip));
        }
    }

    /**
     * Scrolls so that the item at index sits in the middle of the view.
     */
    public void setCenter(final int index, final boolean smooth) {
        final LinearLayout strip = getStrip();
        // The index is checked against the children present now.
        if (index < 0 || index >= strip.getChildCount()) {
            return;
        }
        // Posting lets a pending layout give the item its left and width before they are read.
        post(new Runnable() {
            @Override
            public void run() {
                View item = strip.getChildAt(index);
                // For example, item left 300, width 200 and view width 400 give x = 200. Items
                // near the start clamp to 0.
                int x = item.getLeft() + item.getWidth() / 2 - getWidth() / 2;
                if (smooth) {
                    smoothScrollTo(Math.max(0, x), 0);
                } else {
                    scrollTo(Math.max(0, x), 0);
                }
            }
        });
    }

    private LinearLayout getStrip() {
        // An existing LinearLayout child, for example from XML, is reused. A scroll view holds
        // only one direct child, so any other existing child makes the addView below throw.
        if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
            return (LinearLayout) getChildAt(0);
        }
        LinearLayout strip = new LinearLayout(getContext());
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return strip;
    }
}
