/*
 * Hosts the guest login prompt and tells its caller whether the user ended up logged in.
 * newInstance builds the launching intent, storing the message and the cancelable flag under
 * resource-string keys. createFragment reads both back from the intent. finish() sets RESULT_OK
 * only when the application holds a token, otherwise the result stays canceled.
 */
package com.brilatec.android.adbookfair.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.fragments.GuestLoginDialogFragment;

/**
 * Dialog-themed host of GuestLoginDialogFragment, which reads the message and the cancelable flag
 * from this intent. Returns RESULT_OK once a login left a token, RESULT_CANCELED otherwise.
 */
public class GuestLoginDialogActivity extends FragmentHostActivity {

    public static Intent newInstance(Context context, String message, boolean canDismiss) {
        Intent intent = new Intent(context, GuestLoginDialogActivity.class);
        intent.putExtra(context.getString(R.string.order_to), message);
        intent.putExtra(context.getString(R.string.dialogCancelable), canDismiss);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // If the intent was built without newInstance, the cancelable flag defaults to false.
        return GuestLoginDialogFragment.newInstance(this,
                getIntent().getStringExtra(getString(R.string.order_to)),
                getIntent().getBooleanExtra(getString(R.string.dialogCancelable), false));
    }

    @Override
    public void finish() {
        if (((BrilatecApplication) getApplication()).isTokenAvailable()) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }
}
