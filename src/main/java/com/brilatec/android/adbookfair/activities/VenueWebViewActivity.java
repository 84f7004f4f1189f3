package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.fragments.VenueWebViewFragment;
import com.brilatec.android.adbookfair.util.UserSession;

/**
 * Interactive venue map outside the home tabs. VenueWebViewFragment reads the event id,
 * "openSearch" and the map feature to show ("id") from this intent; callers that pass only "id"
 * get the stored event.
 */
public class VenueWebViewActivity extends FragmentHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the fragment, which reads the event id from this intent,
        // gets the stored event when the caller passed only "id".
        if (getIntent().getStringExtra(getString(R.string.event_id)) == null) {
            getIntent().putExtra(getString(R.string.event_id), UserSession.restoreEventID(this));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return VenueWebViewFragment.newInstance();
    }
}
