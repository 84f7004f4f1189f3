package com.brilatec.android.adbookfair.util;

import android.view.View;

/**
 * Callback for clicks on the items of a list.
 */
public interface RecyclerViewClickListener {
    /**
     * Called when a view has been clicked.
     *
     * @param view     The view that was clicked.
     * @param position The position of the view in the list.
     */
    void onClick(View view, int position);
}
