package com.brilatec.android.adbookfair.widget;

/**
 * Called when the exhibitors preview's "all exhibitors" item is tapped.
 */
public interface ExhibitorLayoutClickListener {

    /**
     * No arguments are passed, so the tap itself is the whole event.
     */
    void onExhibitorLayoutClickListener();
}
