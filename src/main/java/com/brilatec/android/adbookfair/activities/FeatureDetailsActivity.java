package com.brilatec.android.adbookfair.activities;

import android.support.v4.app.Fragment;
import com.brilatec.android.adbookfair.fragments.FeatureDetailsFragment;

/**
 * One feature of a features list ("selected_feature"), shown by FeatureDetailsFragment.
 */
public class FeatureDetailsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        // Takes no arguments; the fragment reads the selected feature from this activity's intent.
        return new FeatureDetailsFragment();
    }
}
