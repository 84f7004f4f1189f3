/*
 * Shows the speakers tag filter layout, and the screen's behavior lives in that layout's own
 * views.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;

import com.brilatec.android.adbookfair.R;

public class SpeakersTagFilterActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers_tag_filter);
    }
}
