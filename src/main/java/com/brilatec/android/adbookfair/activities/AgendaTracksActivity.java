package com.brilatec.android.adbookfair.activities;

import android.support.v4.app.Fragment;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.fragments.AgendaTracksFragment;

/**
 * Agenda tracks outside the home tabs (AgendaTracksFragment); a track opens AgendaActivity.
 */
public class AgendaTracksActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return AgendaTracksFragment.newInstance(getIntent().getStringExtra(getString(R.string.event_id)),
                getIntent().getStringExtra("timezone"), getIntent().getStringExtra("KEY_ITEM_VALUE_ID"), true);
    }
}
