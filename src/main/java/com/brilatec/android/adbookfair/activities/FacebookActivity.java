/*
 * Runs a Facebook login through FBLoginButton and reports whether the app ended up logged in.
 * onCreate wires the button's loading and close callbacks, then clicks the button once on a fresh
 * start. The login's activity results come back through onActivityResult to authorizeCallback.
 * When the button closes, a new account is sent on to signup and this screen finishes once signup
 * returns; an existing account finishes the screen at once. finish() sets RESULT_OK only if the
 * application holds a token at that moment.
 */
package com.brilatec.android.adbookfair.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.facebook.FBLoginButton;

/**
 * Runs the Facebook login for the guest prompt (FBLoginButton: Facebook SDK, then
 * user/auth_using_fb). A new account goes on to signup with the Facebook user and email; the
 * screen returns RESULT_OK once a user with a token is saved.
 */
public class FacebookActivity extends TrackedActivity {

    /**
     * Separates the signup result from the Facebook results in onActivityResult.
     */
    private static final int SIGNUP_REQUEST = 232;

    private FBLoginButton fbBtn;
    private ProgressBar loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_facebook_login);
        loader = (ProgressBar) findViewById(R.id.facebook_login_loader);
        fbBtn = (FBLoginButton) findViewById(R.id.facebook_login_btn);
        fbBtn.init(this);
        fbBtn.setOnLoadingListener(new FBLoginButton.OnLoadingListener() {
            @Override
            public void onStartLoading() {
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopLoading() {
                loader.setVisibility(View.GONE);
            }
        });
        fbBtn.setOnCloseListener(new FBLoginButton.OnCloseListener() {
            @Override
            public void onFinish() {
                if (fbBtn.isNew()) {
                    Intent intent = new Intent(FacebookActivity.this, SignupStep1Activity.class);
                    intent.putExtra(getString(R.string.user), fbBtn.getUser());
                    intent.putExtra(getString(R.string.user_email), fbBtn.getEmail());
                    intent.putExtra("from_guest", true);
                    startActivityForResult(intent, SIGNUP_REQUEST);
                } else {
                    finish();
                }
            }
        });
        // Skipped when the screen is recreated from saved state, so the automatic click happens
        // once for each launch of this screen.
        if (savedInstanceState == null) {
            fbBtn.performClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen finishes whatever signup returned, and finish() then picks RESULT_OK from the
        // stored token. Every other request code goes to the login button.
        if (requestCode == SIGNUP_REQUEST) {
            finish();
        } else {
            fbBtn.authorizeCallback(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        if (((BrilatecApplication) getApplication()).isTokenAvailable()) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }
}
