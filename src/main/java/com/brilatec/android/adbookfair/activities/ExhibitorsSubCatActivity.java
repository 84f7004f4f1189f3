package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.fragments.EventExhibitorsFragment;
import com.brilatec.android.adbookfair.util.UserSession;

/**
 * Exhibitors of one sub category ("cat_id", from the country/category list): the exhibitor list
 * filtered by that tag, for the stored event.
 */
public class ExhibitorsSubCatActivity extends FragmentHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These extras must be in the intent before super.onCreate, because that call adds the
        // fragment that reads "tag" and the event id.
        getIntent().putExtra("tag", getIntent().getStringExtra("cat_id"));
        // With no event id from the caller, the list falls back to the event stored in the
        // session.
        if (getIntent().getStringExtra(getString(R.string.event_id)) == null) {
            getIntent().putExtra(getString(R.string.event_id), UserSession.restoreEventID(this));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return EventExhibitorsFragment.newInstance(true);
    }
}
