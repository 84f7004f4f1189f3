/*
 * Hosts the speakers list fragment declared in the layout, takes its event id from it, and
 * forwards title changes to it. After a configuration change on KitKat and later, it reapplies the
 * parent activity's layout params to the root layout.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.fragments.SpeakersListFragment;

public class SpeakersListActivity extends KitkatStatusBarWithoutActionBarHeightActivity {
    SpeakersListFragment speakersListFragment;
    protected String eventId;
    LinearLayout parent;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // params is supplied by the parent activity. Setting it again after the change
            // restores the root layout's sizing.
            parent.setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers_list);
        parent = (LinearLayout)findViewById(R.id.parent);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.speakers_list_fragment);
        // The instanceof test also rejects null. In that case speakersListFragment stays null,
        // eventId stays unset, and setTitle does nothing.
        if(fragment instanceof SpeakersListFragment){
            speakersListFragment = (SpeakersListFragment)fragment;
            eventId = speakersListFragment.getEventId();
        }


    }

    protected void setTitle(String title){
        if(speakersListFragment!=null){
            speakersListFragment.setTitle(title);
        }
    }
}
