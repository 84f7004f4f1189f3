/*
 * Hosts a single exhibitors fragment. onCreate inflates the layout chosen by getContentViewId,
 * then addFragment unwraps the Parceler-wrapped menu item from the launching intent and adds a
 * TabbedExhibitorsFragment for it into the parent container.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.fragments.TabbedExhibitorsFragment;

import org.parceler.Parcels;

public class TabbedExhibitorsActivity extends KitkatStatusBarWithoutActionBarHeightActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentViewId());

        addFragment(savedInstanceState);

    }

    protected void addFragment(Bundle savedInstanceState) {
        if (findViewById(R.id.parent) != null) {

            // On recreation the fragment manager restores the fragment added earlier, so adding
            // again would stack a duplicate.
            if (savedInstanceState != null) {
                return;
            }

            BaseMenuItem itemMenu = Parcels.unwrap(getIntent().getParcelableExtra("KEY_ITEM_MENU"));

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.parent, TabbedExhibitorsFragment.newInstance(itemMenu, true)).commit();
        }
    }

    /**
     * Protected so a subclass can supply another layout; that layout still needs a view with id
     * parent or no fragment is added.
     */
    protected int getContentViewId() {
        return R.layout.activity_tabbed_exhibitors;
    }
}
