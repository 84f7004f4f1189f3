package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.util.UtilFunctions;

/**
 * Base of the screens that only host one fragment. The fragments read their inputs from this
 * activity's intent (event id, KEY_ITEM_MENU...), so the host passes nothing on; the title is the
 * menu item's name ("KEY_OPENED_FROM") when one was given.
 */
public abstract class FragmentHostActivity extends TrackedActivity {

    /**
     * Called only on a fresh start. The result must not depend on constructor arguments that
     * recreation would need again.
     */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_fragment_host);
        String title = getIntent().getStringExtra("KEY_OPENED_FROM");
        if (UtilFunctions.stringIsNotEmpty(title)) {
            setTitle(title);
        }
        // After recreation the FragmentManager restores the hosted fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.screen_fragment_container, createFragment())
                    .commit();
        }
    }

    /**
     * Returns null until the add transaction has run; commit() is asynchronous.
     */
    protected Fragment getHostedFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.screen_fragment_container);
    }
}
