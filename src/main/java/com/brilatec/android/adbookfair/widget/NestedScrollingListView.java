package com.brilatec.android.adbookfair.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that takes part in nested scrolling, so a collapsing app bar above it collapses and
 * expands as the list scrolls.
 */
public class NestedScrollingListView extends ListView {

    public NestedScrollingListView(Context context) {
        super(context);
        init();
    }

    public NestedScrollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestedScrollingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, since inflation from a layout uses the two-argument one.
     */
    private void init() {
        // ListView passes its scrolls to a nested scrolling parent only from API 21; before that
        // this has no effect.
        ViewCompat.setNestedScrollingEnabled(this, true);
    }
}
