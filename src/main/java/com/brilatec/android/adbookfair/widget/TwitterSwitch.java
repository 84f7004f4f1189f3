package com.brilatec.android.adbookfair.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.brilatec.android.adbookfair.util.UserSession;

/**
 * "Share on Twitter" switch; it can be turned on only when a Twitter account is saved for the
 * user.
 */
public class TwitterSwitch extends SwitchCompat {

    public TwitterSwitch(Context context) {
        super(context);
        updateState();
    }

    public TwitterSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateState();
    }

    /**
     * Runs only when the view is made, so an account saved later enables the switch only in a new
     * view.
     */
    private void updateState() {
        boolean available = UserSession.isTwitterAvailable(getContext());
        setEnabled(available);
        if (!available) {
            // Turned off as well, so a disabled switch never shows as on.
            setChecked(false);
        }
    }
}
