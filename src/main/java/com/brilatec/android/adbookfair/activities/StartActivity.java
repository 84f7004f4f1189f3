/*
 * Opening screen that offers login, signup, LinkedIn and Facebook sign-in, plus an optional guest
 * skip, with each option shown or hidden according to the active configuration. The login, signup
 * and LinkedIn paths, and Facebook for new users, launch an activity with START_FLAG.
 * onActivityResult then checks the logged-in user and token: it closes the screen when they are
 * valid and resets it otherwise. A returning Facebook user goes to the home flow, which first
 * requests the exhibitor role when lead scanning is configured and home mode is "single". The
 * locale is chosen from the stored language in attachBaseContext before the screen is built.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.PoweredBy;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.facebook.FBLoginButton;
import com.brilatec.android.adbookfair.leadscanning.usecase.ExhibitorRoleUseCase;
import com.brilatec.android.adbookfair.util.NavigationHelper;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;

import java.util.Locale;

public class StartActivity extends TrackedActivity {
    /**
     * Request code shared by every launch from this screen; onActivityResult re-checks the session
     * only for results carrying this code.
     */
    protected static final int START_FLAG = 16;
    protected TextView skipBtn;
    protected BrilatecApplication app;
    protected View dimmer;
    protected Button loginBtn;
    protected Button signupBtn, linkedinBtn;
    protected SwipeRefreshLayout swipeLayout;
    protected User user;

    protected FBLoginButton fbBtn;
    protected LinearLayout seperator;
    protected ConfigurationObject configurationObject;
    String eventId;
    private ImageView poweredByImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        // Must be read before initView and loadStart, because automateVisibility dereferences
        // configurationObject.
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        app = (BrilatecApplication) getApplication();
        initView();
        loadStart();
        // eventId is kept for startHomeActivity, which passes it to getExhibitorRule.
        eventId = WhiteLabeledUserSession.restoreEventID(this);
        WhiteLabeledUserSession.setIsOnBoardedUser(this, true);
        checkForceUpdate();
    }

    protected void initView() {
        dimmer = findViewById(R.id.dimmer);
        skipBtn = findViewById(R.id.skip_btn);
        loginBtn = findViewById(R.id.login_btn);
        signupBtn = findViewById(R.id.signup_btn);
        fbBtn = findViewById(R.id.fb_login);
        linkedinBtn = findViewById(R.id.linkedin_login);
        seperator = findViewById(R.id.seperator);
        poweredByImage = findViewById(R.id.brilatec_logo);
        linkedinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, LinkedinActivity.class);
                startActivityForResult(intent, START_FLAG);
            }
        });

        // The swipe layout serves only as a loading spinner; loadStart disables its pull gesture.
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);


        // These are the same views as signupBtn and loginBtn; clicks go through the overridable
        // signupOnClick and loginOnClick.
        findViewById(R.id.signup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signupOnClick();

            }
        });
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOnClick();
            }
        });

    }

    /**
     * Called from onCreate and again from onActivityResult when no valid session exists, so the
     * Facebook button is re-initialised and its listeners re-attached each time.
     */
    private void loadStart() {

        swipeLayout.setColorSchemeResources(R.color.loader_green,
                R.color.loader_blue, R.color.loader_red, R.color.loader_orange);
        swipeLayout.setEnabled(false);
        fbBtn.init(this);
        fbBtn.setOnLoadingListener(new FBLoginButton.OnLoadingListener() {
            @Override
            public void onStopLoading() {
                stopLoading();
            }

            @Override
            public void onStartLoading() {
                startLoading();
            }
        });
        fbBtn.setOnCloseListener(new FBLoginButton.OnCloseListener() {
            @Override
            public void onFinish() {

                // A new Facebook user goes to signup step 1, prefilled with the user object and
                // email from the button; an existing one continues to the home flow.
                if (fbBtn.isNew()) {
                    Intent intent = new Intent(StartActivity.this, SignupStep1Activity.class);
                    intent.putExtra(getString(R.string.user), fbBtn.getUser());
                    intent.putExtra(getString(R.string.user_email), fbBtn.getEmail());
                    StartActivity.this.startActivityForResult(intent, START_FLAG);
                } else {
                    startHomeActivity();
                }
            }
        });
        automateVisibility();
    }

    /**
     * With no social option, all three views become INVISIBLE and keep their space. Otherwise, an
     * unavailable option is GONE and the separator shows if either option exists. Example:
     * Facebook only gives LinkedIn GONE and both separator and Facebook VISIBLE.
     */
    protected void automateVisibility() {
        boolean isFacebook = configurationObject.getAuth().isLoginOptionAvailable("facebook");
        boolean isLinkedin = configurationObject.getAuth().isLoginOptionAvailable("linkedin");

        if (!isLinkedin && !isFacebook) {
            seperator.setVisibility(View.INVISIBLE);
            fbBtn.setVisibility(View.INVISIBLE);
            linkedinBtn.setVisibility(View.INVISIBLE);
        } else {
            if (isLinkedin) {
                linkedinBtn.setVisibility(View.VISIBLE);
                seperator.setVisibility(View.VISIBLE);
            } else {
                linkedinBtn.setVisibility(View.GONE);
            }

            if (isFacebook) {
                seperator.setVisibility(View.VISIBLE);
                fbBtn.setVisibility(View.VISIBLE);
            } else {
                fbBtn.setVisibility(View.GONE);
            }
        }
        // The features block is optional. A null poweredBy leaves the logo as the layout declares
        // it.
        if (configurationObject.getFeatures() != null) {
            if (configurationObject.getFeatures().getEnabled().isGuestMode()) {
                showSkipButton();
            }
            PoweredBy poweredBy = configurationObject.getFeatures().getPoweredBy();
            if (poweredBy != null) {
                if (poweredBy.isEnabled()) {
                    poweredByImage.setVisibility(View.VISIBLE);

                    // Only a colour of "black", in any case, picks the black logo; any other
                    // value, including an empty one, uses the default.
                    if (UtilFunctions.stringIsNotEmpty(poweredBy.getColor()) &&
                            poweredBy.getColor().equalsIgnoreCase("black")) {
                        poweredByImage.setImageDrawable(getResources().getDrawable(R.drawable.brilatec_logo_black));
                    } else {
                        poweredByImage.setImageDrawable(getResources().getDrawable(R.drawable.brilatec_logo));
                    }

                } else {
                    poweredByImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The exhibitor role is requested only when "lead_scanning" appears in the bottom tabs or menu
     * items and the home mode is "single"; otherwise navigation proceeds directly.
     */
    protected void startHomeActivity() {
        if (hasLeadScanningFeature() &&
                configurationObject.getAuth().getHome().equals("single"))
            getExhibitorRule(eventId);
        else
            checkAppFLow();

    }

    private boolean hasLeadScanningFeature() {
        AppConfiguration appConfiguration = AppConfiguration.getInstance();
        return appConfiguration.existedInBottomTabs("lead_scanning") ||
                appConfiguration.existedInMenuItems("lead_scanning");
    }

    protected void loginOnClick() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, START_FLAG);
    }

    protected void signupOnClick() {
        Intent intent = new Intent(this, SignupStep1Activity.class);
        startActivityForResult(intent, START_FLAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Start", "Start: onActivityResult: requestCode: " + requestCode + " ;resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to the Facebook button, whatever its request code, so its own
        // login callback can complete.
        if (fbBtn != null) {
            fbBtn.authorizeCallback(requestCode, resultCode, data);
        }

        if (requestCode == START_FLAG) {
            Log.d("Start", "Start: onActivityResult: START_FLAG ");
            // The session counts as valid only if a user exists, a token is available and the user
            // id is non-empty. Otherwise the screen is reset and loading is cleared so the user
            // can try again.
            user = app.getLoggedInUser();
            if (user == null || !app.isTokenAvailable() || !UtilFunctions.stringIsNotEmpty(user.getId())) {
                loadStart();
                Log.d("Start", "Start: onActivityResult: load start ");
                stopLoading();
                Log.d("Start", "Start: onActivityResult: not finish ");
            } else {
                finish();
                Log.d("Start", "Start: onActivityResult: finish ");
            }

        }
    }

    /**
     * Disables the buttons and shows the dimmer while Facebook loading runs, so no second sign-in
     * can start. The spinner is started through post, so it runs on a later UI-thread pass rather
     * than inline.
     */
    private void startLoading() {
        fbBtn.setEnabled(false);
        loginBtn.setEnabled(false);
        signupBtn.setEnabled(false);
        dimmer.setVisibility(View.VISIBLE);
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    private void stopLoading() {
        fbBtn.setEnabled(true);
        loginBtn.setEnabled(true);
        signupBtn.setEnabled(true);
        dimmer.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
    }

    /**
     * Navigation continues through checkAppFLow on both success and error, so a failed role lookup
     * does not block the user. The subscribe handlers are empty because that work sits in doOnNext
     * and doOnError. The subscription is handed to addObserver.
     */
    protected void getExhibitorRule(String eventId) {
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
        NavigationHelper.getInstance(this).passCodeStepFLow(false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // "en_GB" maps to Locale.UK, "ar" to an Arabic locale, and any other stored value to
        // Locale.US. With no stored language, the default stays unchanged. The wrapped context is
        // built from the resulting default.
        if (UserSession.restoreLanguage(newBase) != null) {
            String language = UserSession.restoreLanguage(newBase);
            if (language.equalsIgnoreCase("en_GB")) {
                Locale.setDefault(Locale.UK);
            } else if (language.equalsIgnoreCase("ar")) {
                Locale.setDefault(new Locale(language));
            } else {
                Locale.setDefault(Locale.US);
            }

        }
        super.attachBaseContext(com.brilatec.android.adbookfair.util.ContextWrapper.wrap(newBase, Locale.getDefault()));
    }

    /**
     * The guest flag is stored before the home flow starts.
     */
    protected void startHomeForGuest() {
        WhiteLabeledUserSession.setIsGuestUser(this, true);
        NavigationHelper.getInstance(StartActivity.this).homeStepFlow(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NavigationHelper.getInstance(this).dispose();
    }

    private void showSkipButton() {
        skipBtn.setVisibility(View.VISIBLE);
        // The skip listener is attached only when guest mode is enabled.
        skipBtn.setOnClickListener(v -> startHomeForGuest());
    }
}
