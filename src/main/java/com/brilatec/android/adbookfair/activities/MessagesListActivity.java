/*
 * Shows a messages list screen whose list fragment comes from the layout. The activity titles that
 * fragment from a menu item passed in the launching intent and turns on its up navigation.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.fragments.MessagesListFragment;

import org.parceler.Parcels;

public class MessagesListActivity extends KitkatStatusBarActivity {

    protected BaseMenuItem menuItem;
    private MessagesListFragment messagesListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_list);

        // Parceler rebuilds the menu item from the intent extra. menuItem can be null, and
        // setTitle then falls back to the generic messages title.
        menuItem = Parcels.unwrap(getIntent().getParcelableExtra("KEY_ITEM_MENU"));

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_messages_list);
        // setTitle dereferences messagesListFragment, so it is only called once the layout's
        // fragment is confirmed to be a MessagesListFragment.
        if (fragment instanceof MessagesListFragment) {
            messagesListFragment = (MessagesListFragment) fragment;
            setTitle(getResources().getString(R.string.messages));
        }
    }

    protected void setTitle(String title) {
        // A menu item's name takes precedence. Otherwise the messages string resource is shown.
        if (menuItem != null) {
            messagesListFragment.setTitle(menuItem.getName());
        } else {
            messagesListFragment.setTitle(getString(R.string.messages));
        }
        messagesListFragment.setDisplayHomeAsUpEnabled();
    }
}
