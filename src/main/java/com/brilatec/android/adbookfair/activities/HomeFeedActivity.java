/*
 * Shows the home feed screen by inflating its layout on top of the status bar setup that its
 * parent activity performs in onCreate.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;

import com.brilatec.android.adbookfair.R;

public class HomeFeedActivity extends KitkatStatusBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_feeds);

    }
}
