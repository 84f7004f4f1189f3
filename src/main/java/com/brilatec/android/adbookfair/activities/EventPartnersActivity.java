/*
 * Hosts the partners list, passing the intent's event id (the extra keyed by the R.string.event_id
 * resource) and its optional "hash_tag" extra to EventPartnersFragment.
 */
package com.brilatec.android.adbookfair.activities;

import android.support.v4.app.Fragment;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.fragments.EventPartnersFragment;

/**
 * Partners by level outside the home tabs (EventPartnersFragment).
 */
public class EventPartnersActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        // A missing extra reaches the fragment as null, because getStringExtra returns null for an
        // absent key.
        return EventPartnersFragment.newInstance(getIntent().getStringExtra(getString(R.string.event_id)),
                getIntent().getStringExtra("hash_tag"));
    }
}
