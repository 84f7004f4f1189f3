/*
 * Signs a user in with a username or email and a password through LoginAuthService. A click hides
 * the keyboard, validates both fields and checks the network, then runs the service with the
 * loader shown and the button disabled. A successful reply saves the user, token, social links and
 * notification settings. onLoggedIn then picks the next step: back to the guest prompt, an
 * exhibitor role lookup first, or straight into NavigationHelper's pass-code flow. onLoggedIn,
 * getExhibitorRule and checkAppFLow are protected so subclasses can change these steps.
 */
package com.brilatec.android.adbookfair.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.leadscanning.usecase.ExhibitorRoleUseCase;
import com.brilatec.android.adbookfair.retrofitservices.LoginAuthService;
import com.brilatec.android.adbookfair.util.NavigationHelper;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

/**
 * Email (or username) and password login. On success the user and token are saved and the app
 * goes on through NavigationHelper, or, when opened from the guest prompt ("from_guest"), the
 * screen returns to it.
 */
public class LoginActivity extends TrackedActivity {

    private static final String TAG = "LoginActivity";

    EditText usernameEditText;
    EditText passwordEditText;
    Button loginBtn;
    ProgressBar loader;
    BrilatecApplication app;
    /**
     * Only the presence of the "from_guest" key matters, so even an extra set to false turns this
     * on.
     */
    protected boolean fromGuest = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_login);
        app = (BrilatecApplication) getApplication();

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("from_guest")) {
            fromGuest = true;
        }

        usernameEditText = (EditText) findViewById(R.id.login_username);
        passwordEditText = (EditText) findViewById(R.id.login_password);
        loginBtn = (Button) findViewById(R.id.login_submit);
        loader = (ProgressBar) findViewById(R.id.login_loader);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                if (validate()) {
                    login();
                }
            }
        });
        findViewById(R.id.login_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    private boolean validate() {
        // Only emptiness is checked, not email format, so a plain username is accepted, though the
        // error text still asks for an email.
        if (UtilFunctions.stringIsEmpty(usernameEditText.getText().toString().trim())) {
            usernameEditText.setError(getString(R.string.enter_valid_email));
            return false;
        }
        // The password is checked and later sent without trimming, so a password made only of
        // spaces passes.
        if (UtilFunctions.stringIsEmpty(passwordEditText.getText().toString())) {
            passwordEditText.setError(getString(R.string.pass_validation));
            return false;
        }
        return true;
    }

    private void login() {
        if (!isNetworkAvailable()) {
            noInternetMessage();
            return;
        }
        startLoading();
        final LoginAuthService service = new LoginAuthService(this,
                usernameEditText.getText().toString().trim(), passwordEditText.getText().toString());
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                // Called before the result is checked, so the button is enabled again after a
                // failure too.
                stopLoading();
                // A failed call has already shown the server's message.
                if (result && service.getUser() != null) {
                    User user = service.getUser();
                    // Saved before onLoggedIn, so the next screens and the caller find the session
                    // and token already in place.
                    app.saveLoggedInUser(user, service.getToken());
                    app.saveTwitter(service.getTwitter());
                    app.saveFacebook(service.getFbLink());
                    UserSession.setNotificationsStats(getApplicationContext(), service.getNotifications());
                    Log.d(TAG, "logged in: " + user.getId());
                    onLoggedIn();
                }
            }
        });
        service.execute();
    }

    /**
     * The caller (StartActivity, SplashActivity or the guest prompt) rechecks the session when this
     * screen returns.
     */
    protected void onLoggedIn() {
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.flag), true);
        // RESULT_OK with the flag extra is set before branching, so it reaches the caller
        // whichever way the screen ends.
        setResult(Activity.RESULT_OK, intent);
        if (fromGuest) {
            finish();
        } else if (hasLeadScanningFeature()
                && AppConfiguration.getInstance().getActiveConfiguration().getAuth().getHome().equals("single")) {
            // The role lookup runs only when lead scanning appears in the bottom tabs or the menu
            // items and the auth home is "single"; every other case goes straight to the flow.
            getExhibitorRule(UserSession.restoreEventID(this));
        } else {
            checkAppFLow();
        }
    }

    private boolean hasLeadScanningFeature() {
        AppConfiguration appConfiguration = AppConfiguration.getInstance();
        return appConfiguration.existedInBottomTabs("lead_scanning") || appConfiguration.existedInMenuItems("lead_scanning");
    }

    protected void getExhibitorRule(String eventId) {
        // Navigation continues whether the lookup emits or fails, because doOnNext and doOnError
        // both call checkAppFLow. The empty subscribe handlers keep an error from going unhandled.
        // If the lookup emitted more than once, checkAppFLow would run once for each item.
        ExhibitorRoleUseCase.INSTANCE.addObserver(ExhibitorRoleUseCase.INSTANCE.getExhibitorRole(eventId)
                .doOnNext(model -> {
                    checkAppFLow();
                    Log.e("Exhibitor_Rule", model.getRole());
                }).doOnError(throwable -> {
                    checkAppFLow();
                    Log.e("Exhibitor_Rule", throwable.getMessage());
                }).subscribe(model -> { }, throwable -> { }));
    }

    protected void checkAppFLow() {
        // The same entry into the post-login flow that LinkedinActivity uses.
        NavigationHelper.getInstance(this).passCodeStepFLow(false);
    }

    private void startLoading() {
        loader.setVisibility(View.VISIBLE);
        loginBtn.setEnabled(false);
    }

    private void stopLoading() {
        loader.setVisibility(View.GONE);
        loginBtn.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NavigationHelper.getInstance(this).dispose();
    }
}
