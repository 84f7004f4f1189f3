package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.util.NavigationHelper;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;

/**
 * Event passcode screen (auth.show_passcode). This one compares the code with the configured
 * auth.passcode; OnlineValidateCodeActivity checks it against the server. A valid code grants
 * access (WhiteLabeledUserSession.hasAccess) and the flow goes on with the steps after the
 * passcode.
 */
public class ValidateCodeActivity extends TrackedActivity {

    protected EditText codeEditText;
    protected Button validateBtn;
    protected ProgressBar loader;
    protected ConfigurationObject configurationObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_validate_code);
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        codeEditText = (EditText) findViewById(R.id.validate_code_input);
        validateBtn = (Button) findViewById(R.id.validate_code_submit);
        loader = (ProgressBar) findViewById(R.id.validate_code_loader);

        // A code that came in through a Branch link is filled in for the user.
        String branchCode = UserSession.getPassCodeFromBranchIO(this);
        if (UtilFunctions.stringIsNotEmpty(branchCode)) {
            codeEditText.setText(branchCode);
        }
        validateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                // Surrounding spaces are dropped; an empty code shows the error and checks
                // nothing.
                String code = codeEditText.getText().toString().trim();
                if (UtilFunctions.stringIsEmpty(code)) {
                    codeEditText.setError(getString(R.string.error));
                    return;
                }
                checkCode(code);
            }
        });
    }

    /**
     * Protected so a subclass can check the code another way. Here a match calls onCodeAccepted
     * and a miss marks the field.
     */
    protected void checkCode(String code) {
        // An exact, case-sensitive match with the configured auth.passcode.
        if (code.equals(configurationObject.getAuth().getPasscode())) {
            onCodeAccepted();
        } else {
            codeEditText.setError(getString(R.string.error));
        }
    }

    /**
     * Same order as SplashActivity for a user who has access: ticket screen, tour, then
     * onboarding, tags and home.
     */
    protected void onCodeAccepted() {
        // Access is saved before moving on, so it holds for whichever screen comes next.
        WhiteLabeledUserSession.saveHasAccess(true, this);
        // The ticket screen shows only when it is enabled, no ticket id is stored yet and it
        // wasn't skipped before.
        if (configurationObject.getAuth().isShowTicketScreen()
                && UtilFunctions.stringIsEmpty(WhiteLabeledUserSession.getTicketID(this))
                && !WhiteLabeledUserSession.isSkippedTicketScreen(this)) {
            startActivity(new Intent(this, TicketIdActivity.class));
        } else if (configurationObject.getAuth().isShowTour()) {
            startActivity(new Intent(this, TourGuideActivity.class));
        } else {
            NavigationHelper.getInstance(this).onBoardingStepFlow(false);
        }
        // Finishes in every branch, so Back never returns to the passcode.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the navigation helper taken with this activity.
        NavigationHelper.getInstance(this).dispose();
    }
}
