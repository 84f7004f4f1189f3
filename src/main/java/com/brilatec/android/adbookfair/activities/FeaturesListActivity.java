package com.brilatec.android.adbookfair.activities;

import android.support.v4.app.Fragment;

import com.brilatec.android.adbookfair.fragments.FeaturesListFragment;

/**
 * Menu item features_list: FeaturesListFragment reads the event id and the item (KEY_ITEM_MENU)
 * from this intent.
 */
public class FeaturesListActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        // Takes no arguments; the fragment reads the event id and KEY_ITEM_MENU from this
        // activity's intent.
        return new FeaturesListFragment();
    }
}
