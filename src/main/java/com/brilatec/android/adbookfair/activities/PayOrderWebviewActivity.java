package com.brilatec.android.adbookfair.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.fragments.WebViewFragment;

/**
 * Ticketing web page (buy a ticket or pay an order, "linkUrl"). Returns RESULT_OK so the callers
 * reload the order and ticket status when the user comes back.
 */
public class PayOrderWebviewActivity extends FragmentHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up front, so every way of leaving returns RESULT_OK and callers reload, whether or
        // not anything was paid.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected Fragment createFragment() {
        return WebViewFragment.newInstance(getIntent().getStringExtra("linkUrl"),
                getIntent().getStringExtra(getString(R.string.event_id)), null, null);
    }
}
