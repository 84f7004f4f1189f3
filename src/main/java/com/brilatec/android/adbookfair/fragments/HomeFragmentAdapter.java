/*
 * Pager adapter that builds one HomePagerFragment per featured event on demand, with
 * FragmentStatePagerAdapter saving and dropping pages that are off screen.
 */
package com.brilatec.android.adbookfair.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brilatec.android.adbookfair.data.EventApiV2;

import java.util.ArrayList;

class HomeFragmentAdapter extends FragmentStatePagerAdapter {

    ArrayList<EventApiV2> featuredEvents;
    private int mCount;

    public HomeFragmentAdapter(FragmentManager fm, ArrayList<EventApiV2> featuredArray) {
        super(fm);
        featuredEvents = featuredArray;
        // The count is fixed at construction, so later changes to the list are not reflected, and
        // each position indexes straight into it.
        mCount = featuredEvents.size();
    }

    @Override
    public Fragment getItem(int position) {

        return HomePagerFragment.newInstance(featuredEvents.get(position));
    }


    @Override
    public int getCount() {
        return mCount;
    }
}
