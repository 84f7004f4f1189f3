package com.brilatec.android.adbookfair.activities;

import android.support.v4.app.Fragment;
import com.brilatec.android.adbookfair.fragments.EventExhibitorsFragment;

/**
 * Exhibitor list outside the home tabs; EventExhibitorsFragment reads the event id and the optional
 * "tag", "country" and "hash_tag" filters from this intent.
 */
public class EventExhibitorsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return EventExhibitorsFragment.newInstance(true);
    }
}
