package com.brilatec.android.adbookfair.activities;

import android.support.v4.app.Fragment;

import com.brilatec.android.adbookfair.fragments.WebViewFragment;

/**
 * Shows the page of the "linkUrl" extra in WebViewFragment (the tracking extras KEY_EVENT_ID,
 * KEY_OPENED_FROM and KEY_SOURCE_NAME are handed on when given).
 */
public class WebViewActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        // Extras missing from the intent reach the fragment as null; only "linkUrl" names the
        // page.
        return WebViewFragment.newInstance(getIntent().getStringExtra("linkUrl"),
                getIntent().getStringExtra("KEY_EVENT_ID"),
                getIntent().getStringExtra("KEY_OPENED_FROM"),
                getIntent().getStringExtra("KEY_SOURCE_NAME"));
    }
}
