/*
 * Builds the pages of a pager that lists who reacted: the first page covers all reactions, and
 * each later page covers one reaction type. Every page is a ReactorsFragment built from the bundle
 * passed in. The bundle must hold a "reactionsList" list, because the constructor reads it and
 * loops over it at once. For example, three reactions give four pages. Page 0 gets the bundle
 * unchanged, and page i+1 gets a copy with "unicode" set to reaction i's unicode. The adapter also
 * remembers whichever page the pager last made primary.
 */
package com.brilatec.android.adbookfair.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.brilatec.android.adbookfair.data.FeedReaction;
import com.brilatec.android.adbookfair.fragments.ReactorsFragment;
import com.brilatec.android.adbookfair.fragments.TrackedFragment;

import java.util.ArrayList;

public class ReactorsPagerAdapter extends FragmentPagerAdapter {

    private Bundle bundle;
    private ArrayList<FeedReaction> reactionsList;
    private TrackedFragment currentFragment;
    /**
     * Filled once in the constructor and never changed afterwards, so getItem and getCount index
     * the same list and a pager position equals a list index.
     */
    protected ArrayList<TrackedFragment> fragments = new ArrayList<TrackedFragment>();

    public ReactorsPagerAdapter(FragmentManager fm, Bundle bundle) {
        super(fm);
        this.bundle = bundle;
        this.reactionsList = (ArrayList<FeedReaction>) bundle.getSerializable("reactionsList");
        fragments.clear();
        ReactorsFragment allFragment = new ReactorsFragment();
        allFragment.setArguments(bundle);
        fragments.add(allFragment);
        for (int i =0 ;i<reactionsList.size();i++){
            ReactorsFragment reactorsFragment = new ReactorsFragment();
            // Each reaction page gets its own copy, so adding "unicode" never touches the shared
            // bundle that page 0 uses unchanged.
            Bundle b = new Bundle(bundle);
            b.putString("unicode", reactionsList.get(i).getReaction_unicode());
            reactorsFragment.setArguments(b);
            fragments.add(reactorsFragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls setPrimaryItem repeatedly, and the field changes only when a different
        // page object becomes primary. The cast holds because every page added in the constructor
        // is a ReactorsFragment stored as a TrackedFragment.
        if (getCurrentFragment() != object) {
            currentFragment = ((TrackedFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Returns null until the pager has made some page primary.
     */
    public TrackedFragment getCurrentFragment() {
        return currentFragment;
    }
}
