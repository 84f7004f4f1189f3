package com.brilatec.android.adbookfair.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

/**
 * "Share on Facebook" switch. While no Facebook account is linked, turning it on stays off and
 * asks the listener to connect one; after linking, {@link #updateState()} lets it turn on.
 */
public class FacebookSwitch extends SwitchCompat {

    public interface OnConnectionListener {
        void onConnect();
    }

    private OnConnectionListener onConnectionListener;

    public FacebookSwitch(Context context) {
        super(context);
        init();
    }

    public FacebookSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch back off calls this listener again with isChecked false,
                // which does nothing, so there is no loop.
                if (isChecked && !isConnected()) {
                    setChecked(false);
                    if (onConnectionListener != null) {
                        onConnectionListener.onConnect();
                    }
                }
            }
        });
    }

    public void setOnConnectListener(OnConnectionListener listener) {
        onConnectionListener = listener;
    }

    /**
     * Turns the switch on once an account has been linked.
     */
    public void updateState() {
        if (isConnected()) {
            // The listener then lets it stay on. With no linked account the switch is left as it
            // is.
            setChecked(true);
        }
    }

    /**
     * Linked means the user session holds a non-blank Facebook value.
     */
    private boolean isConnected() {
        return UtilFunctions.stringIsNotEmpty(UserSession.restoreUserFb(getContext()));
    }
}
