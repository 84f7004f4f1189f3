package com.brilatec.android.adbookfair.activities;

import android.support.v4.app.Fragment;

import com.brilatec.android.adbookfair.fragments.AttendeesListFragment;

/**
 * Attendee list outside the home tabs; AttendeesListFragment reads the event id from this intent.
 * "KEY_FROM_QUICK_ACTIONS" (schedule a meeting) is handed to the fragment's arguments.
 */
public class AttendeesListActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        AttendeesListFragment fragment = AttendeesListFragment.newInstance(true);
        fragment.getArguments().putBoolean("KEY_FROM_QUICK_ACTIONS",
                getIntent().getBooleanExtra("KEY_FROM_QUICK_ACTIONS", false));
        return fragment;
    }
}
