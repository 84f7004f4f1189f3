/*
 * Hosts the sponsors list, passing the intent's event id (the extra keyed by the R.string.event_id
 * resource) and its optional "hash_tag" extra to EventSponsorsFragment.
 */
package com.brilatec.android.adbookfair.activities;

import android.support.v4.app.Fragment;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.fragments.EventSponsorsFragment;

/**
 * Sponsors by level outside the home tabs (EventSponsorsFragment).
 */
public class EventSponsorsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        // A missing extra reaches the fragment as null, because getStringExtra returns null for an
        // absent key.
        return EventSponsorsFragment.newInstance(getIntent().getStringExtra(getString(R.string.event_id)),
                getIntent().getStringExtra("hash_tag"));
    }
}
