package com.brilatec.android.adbookfair.activities;

import android.support.v4.app.Fragment;
import com.brilatec.android.adbookfair.fragments.AttendeeTagFilterFragment;

/**
 * Networking tag filter of the attendee list; AttendeeTagFilterFragment reads the event id and
 * "selected_tags" from this intent and returns the chosen tags with RESULT_OK.
 */
public class AttendeeTagFilterActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new AttendeeTagFilterFragment();
    }
}
