package com.brilatec.android.adbookfair.fragments;

import android.support.v4.app.FragmentManager;

/**
 * Base of the tab pagers of the tabbed screens: pages are fragments kept in the fragment manager
 * (the support library's FragmentPagerAdapter).
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    /**
     * The superclass shares this class's name, so the extends clause names it by its full package.
     */
    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
