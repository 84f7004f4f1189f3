package com.brilatec.android.adbookfair.activities;

import android.support.v4.app.Fragment;
import com.brilatec.android.adbookfair.fragments.AgendaContainerFragment;

/**
 * Agenda outside the home tabs; AgendaContainerFragment reads the event id, "timezone" and the
 * optional track filter (track_id / track_ids) from this intent.
 */
public class AgendaActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return AgendaContainerFragment.newInstance(true);
    }
}
