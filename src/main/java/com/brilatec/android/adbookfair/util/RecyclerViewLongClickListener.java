package com.brilatec.android.adbookfair.util;

import android.view.View;

/**
 * Callback for long clicks on the items of a list.
 */
public interface RecyclerViewLongClickListener {
    /**
     * Called when a view has been long clicked.
     *
     * @param view     The view that was long clicked.
     * @param position The position of the view in the list.
     */
    void onLongClick(View view, int position);
}
