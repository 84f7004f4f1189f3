package com.brilatec.android.adbookfair.activities;

import android.support.v4.app.Fragment;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.fragments.EventExhibitorsFragment;

import org.parceler.Parcels;

/**
 * Exhibitor list outside the home tabs; EventExhibitorsFragment reads the event id and the optional
 * "tag", "country" and "hash_tag" filters from this intent, and the menu item (KEY_ITEM_MENU), whose
 * value turns the tag filter on, is handed to it as the home tab does.
 */
public class EventExhibitorsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        EventExhibitorsFragment fragment = EventExhibitorsFragment.newInstance(true);
        // The menu item is set before FragmentHostActivity adds the fragment. It is set only here,
        // and createFragment runs only on a fresh start.
        BaseMenuItem menuItem = Parcels.unwrap(getIntent().getParcelableExtra("KEY_ITEM_MENU"));
        fragment.setBaseMenuItem(menuItem);
        return fragment;
    }
}
