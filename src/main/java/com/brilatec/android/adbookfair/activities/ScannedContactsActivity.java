package com.brilatec.android.adbookfair.activities;

import android.support.v4.app.Fragment;

import com.brilatec.android.adbookfair.fragments.ScannedContactsFragment;

/**
 * Menu item scanned_contacts: the contacts the user scanned (ScannedContactsFragment reads the
 * event id from this intent).
 */
public class ScannedContactsActivity extends FragmentHostActivity {

    /**
     * The fragment takes the event id from this activity's intent, so nothing is passed to it
     * here.
     */
    @Override
    protected Fragment createFragment() {
        return new ScannedContactsFragment();
    }
}
