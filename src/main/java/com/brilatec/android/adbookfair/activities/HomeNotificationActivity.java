/*
 * Hosts the notifications fragment declared in its layout and gives it a title. onCreate unwraps
 * an optional menu item from the intent with Parceler and finds the fragment by id. Only when that
 * fragment is a HomeNotificationsFragment does it keep it and call setTitle, which reads the menu
 * item. The menu item is unwrapped before the fragment lookup, so setTitle already sees it.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.fragments.HomeNotificationsFragment;

import org.parceler.Parcels;

public class HomeNotificationActivity extends KitkatStatusBarActivity {


    private HomeNotificationsFragment homeNotificationsFragment;
    protected BaseMenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_notification);
        menuItem = (BaseMenuItem) Parcels.unwrap(getIntent()
                .getParcelableExtra("KEY_ITEM_MENU"));
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.activity_notification_fragment);
        if (fragment instanceof HomeNotificationsFragment) {
            homeNotificationsFragment = (HomeNotificationsFragment) fragment;
            setTitle(getResources().getString(R.string.notifications));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * The fragment's title is the menu item's name, or "Notification" when no item came with the
     * intent. Nothing happens when no matching fragment was found.
     */
    protected void setTitle(String title) {
        if (homeNotificationsFragment != null) {
            if(menuItem!=null){
                homeNotificationsFragment.setTitle(menuItem.getName());
            }else{
                homeNotificationsFragment.setTitle("Notification");
            }
        }
    }
}
