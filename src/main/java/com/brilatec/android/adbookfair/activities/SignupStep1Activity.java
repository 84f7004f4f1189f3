/*
 * Runs the first signup screen, collecting a username, display name, email, password and optional
 * photo. When the intent carries a Facebook user, the fields are prefilled and the step only edits
 * that profile. A location lookup starts in the background at creation. Pressing signup either
 * proceeds at once or waits for the lookup, with two boolean flags coordinating the handoff.
 * next() chooses between updating an existing profile and creating a new account. On success it
 * records analytics and saves the session, and nextStep() routes onward, optionally after fetching
 * the user's exhibitor role. Losing focus on the email field checks whether the address is already
 * registered.
 */
package com.brilatec.android.adbookfair.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.leadscanning.usecase.ExhibitorRoleUseCase;
import com.brilatec.android.adbookfair.retrofitservices.EditMyProfileService;
import com.brilatec.android.adbookfair.retrofitservices.FindEmailService;
import com.brilatec.android.adbookfair.retrofitservices.SignupService;
import com.brilatec.android.adbookfair.util.LocationUtil;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.NavigationHelper;
import com.brilatec.android.adbookfair.util.OnLocationListener;
import com.brilatec.android.adbookfair.util.ServerDateFormat;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SignupStep1Activity extends ProfileMediaSherlockFragmetActivity {
    protected ConfigurationObject configurationObject;
    EditText usernameEditText;
    EditText displayNameEditText;
    EditText emailEditText;
    EditText passwordEditText;
    TextView terms;
    TextView camera;
    Button signupBtn;
    ProgressBar loader;
    Resources res;
    LocationUtil location;
    /**
     * Set by the location listener's onFinish. Once true, signup() can call next() directly
     * instead of waiting.
     */
    boolean finishedLocationListener;
    /**
     * Set by signup() when the user pressed the button before the location lookup finished, so
     * that onFinish calls next() itself.
     */
    boolean nextWhenFinishLocationListener;
    BrilatecApplication app;

    private static final int SIGNUP_PROCESS = 5;
    /**
     * True when the intent carries a "from_guest" key, whatever its value. It is passed to the
     * navigation helper to pick the follow-up flow.
     */
    protected boolean fromGuest = false;

    private final String termsMsg = "By signing up you agree to the <a href=\"http://www.terms-host" +
            ".example/terms\">Terms of Use</a>.";
    User user;
    String email;
    /**
     * True when a Facebook user was passed in. It makes next() update that profile instead of
     * creating an account, and it lets validate() skip the password check.
     */
    boolean fromFB = false;

    Typeface font;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTranslucentStatus(false);

        res = getResources();

        setContentView(R.layout.signup_1);
        initView();

         font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        // Started before the rest of onCreate finishes, so that the lookup has as much time as
        // possible before the user submits.
        startLocationListener();
        app = (BrilatecApplication) getApplication();
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        // userImage is a field of the parent activity.
        userImage = (ImageView) findViewById(R.id.user_image);
        camera.setTypeface(font);
        terms.setText(Html.fromHtml(getResources().getString(R.string.termsandconds)));
        terms.setMovementMethod(LinkMovementMethod.getInstance());

        int imageWidthPixels = res.getDimensionPixelSize(R.dimen.event_card_user_size);
        Bundle extras = getIntent().getExtras();
        // Only the presence of the key matters here; its stored value is never read.
        if (extras != null && extras.containsKey("from_guest")) {
            fromGuest = true;
        }
        if (extras != null && extras.containsKey(getString(R.string.user))) {
            user = (User) extras.get(getString(R.string.user));
            // For Facebook signups the email arrives as a separate extra rather than from the User
            // object.
            email = extras.getString(getString(R.string.user_email));
            fromFB = true;
            usernameEditText.setText(user.getUserName());
            displayNameEditText.setText(user.getDisplayName());
            emailEditText.setText(email);
            signupBtn.setText(getString(R.string.continue_txt));
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions
                    .Builder()
                    .displayer(new RoundedBitmapDisplayer(imageWidthPixels / 2))
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
            imageLoader.displayImage(user.getImageUrl(), userImage, options);
            //Tracking
            try{
                Map<String, String> event = new HashMap<>();
                event.put("Source", "Facebook");
                TrackingUtils.trackEvent(getString(R.string.event_created_account), event);
                TrackingUtils
                        .getTracker(this)
                        .send(
                                new HitBuilders.EventBuilder()
                                        .setCategory(getString(R.string.event_created_account))
                                        .setAction("Facebook_Connect")
                                        .build()
                        );
            }catch (Exception ea){
                ea.printStackTrace();
            }

        }
    }

    protected void startLocationListener() {
        location = new LocationUtil(this);
        location.setShowMessages(false);
        location.setOnLocationListener(new OnLocationListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Set before checking the pending flag, so that a later signup() call goes
                // straight to next().
                finishedLocationListener = true;
                Log.d("Signup1", "location listener onfinish");
                if (nextWhenFinishLocationListener) {
                    Log.d("Signup1", "calling next from location listener onfinish");
                    next();
                }
            }

        });

        // Posting to a Handler delays startListening until the current message, the onCreate pass,
        // has completed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                location.startListening();
            }
        });
    }

    protected void initView() {
        usernameEditText = (EditText) findViewById(R.id.username);
        displayNameEditText = (EditText) findViewById(R.id.display_name);
        emailEditText = (EditText) findViewById(R.id.email);
        passwordEditText = (EditText) findViewById(R.id.password);
        terms = (TextView) findViewById(R.id.terms_msg);
        camera = (TextView) findViewById(R.id.camera);
        signupBtn = (Button) findViewById(R.id.signup_btn);

        signupBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                signup();
            }
        });

        loader = (ProgressBar) findViewById(R.id.loader);
        // On KitKat and later the LightingColorFilter multiplies every RGB channel by zero and
        // then adds color_6, which paints the spinner solid in that color. Older versions tint it
        // with MULTIPLY instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            loader.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000,
                    res.getColor(R.color.color_6)));
        } else {
            loader.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.color_6),
                    PorterDuff.Mode.MULTIPLY);
        }


        // The check runs only when the field loses focus, holds text and the network is up. No
        // message is shown when the address is free.
        emailEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!emailEditText.getText().toString().isEmpty()) {
                        if(isNetworkAvailable()) {
                            FindEmailService service = new FindEmailService(SignupStep1Activity.this, emailEditText.getText().toString());
                            service.setTaskCallbackListener(new TaskCallBack() {

                                @Override
                                public void TaskCallBack(boolean result) {
                                    // A true result means the email is already registered. The
                                    // dialog offers login or password recovery, and either choice
                                    // finishes this activity.
                                    if (result) {
                                        final Dialog dialog = new Dialog(SignupStep1Activity.this);
                                        dialog.setContentView(R.layout.email_already_exist);
                                        dialog.setTitle("");
                                        Button loginButton = (Button) dialog.findViewById(R.id.login_btn);
                                        Button forgetPasswordButton = (Button) dialog.findViewById(R.id.forget_password_btn);
                                        loginButton.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(SignupStep1Activity.this, LoginActivity.class);
                                                startActivity(intent);
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                        forgetPasswordButton.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(SignupStep1Activity.this, ForgotPasswordActivity.class);
                                                startActivity(intent);
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                        dialog.setCancelable(true);
                                        // The callback may arrive after the activity has started
                                        // closing. Showing a dialog on a finishing activity's
                                        // window would fail.
                                        if (!isFinishing()) {
                                            dialog.show();
                                        }
                                    }

                                }
                            });
                            service.execute();
                        }
                    }
                }
            }
        });

    }

    /**
     * Order matters here: the network is checked first, then the form is validated, then the
     * keyboard is closed. After that the code either proceeds now or shows the loader and leaves
     * the next step to the location listener.
     */
    public void signup() {
        if (isNetworkAvailable()) {
            if (validate()) {
                closeKeyboard();
                if (finishedLocationListener) {
                    next();
                } else {
                    startLoading();
                    nextWhenFinishLocationListener = true;
                }
            }
        } else {
            noInternetMessage();
        }
    }

    private void next() {
        // The network is checked again because next() can run later from the location callback,
        // after the connection has changed.
        if (isNetworkAvailable()) {
            if (fromFB) {
                editprofile();
            } else {
                user = app.getLoggedInUser();
                // A user who is already logged in with a token has an account, so this path
                // updates the profile instead of signing up again.
                if (user != null && app.isTokenAvailable()) {
                    editprofile();
                } else {
                    startLoading();
                    final SignupService service = new SignupService(this, emailEditText.getEditableText().toString(), displayNameEditText.getEditableText().toString(), passwordEditText.getEditableText().toString());
                    // The username is optional and is only sent when it is non-empty and has no
                    // spaces. It is trimmed before being sent.
                    if (UtilFunctions.stringIsNotEmpty(usernameEditText.getEditableText().toString()) && !UtilFunctions.containSpace(usernameEditText.getEditableText().toString())) {
                        service.setUsername(usernameEditText.getEditableText().toString().trim());
                    }
                    service.setTaskCallbackListener(new TaskCallBack() {

                        @Override
                        public void TaskCallBack(boolean result) {
                            if (result) {
                                // Saves the time of this location fix in the session using the
                                // server's date format.
                                if (location.isLocationAvailable()) {
                                    ServerDateFormat serverDateFormat = new ServerDateFormat();
                                    UserSession.saveLocationLoggedAt(serverDateFormat.format(new Date(System.currentTimeMillis())), SignupStep1Activity.this);
                                }
                                user = service.getUser();
                                if (user != null) {
                                    MixpanelUtil mixpanelUtil = new MixpanelUtil(SignupStep1Activity.this);
                                    // The Mixpanel alias ties the analytics identity to the new
                                    // account id before the events below are sent.
                                    mixpanelUtil.setAlias(user.getId());
                                    try {
                                        Date date = new Date();
                                        // The pattern uses a 12-hour clock with an AM/PM marker,
                                        // formatted with US symbols whatever the device locale.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mma", Locale.US);
                                        JSONObject props = new JSONObject();
                                        props.put("Sign Up Method", "Email");
                                        props.put("User ID", user.getId());
                                        props.put("Username", user.getUserName());
                                        props.put("Created At", simpleDateFormat.format(date));
                                        props.put("User Display Name", user.getDisplayName());
                                        mixpanelUtil.trackSuperProperties(props);
                                        mixpanelUtil.trackEvent("Sign Up");
                                        mixpanelUtil.trackPeople("$created", simpleDateFormat.format(date));
                                    } catch (Exception e) {

                                    }

                                    // The user and token are saved before nextStep(), so later
                                    // screens see a logged-in session.
                                    app.saveLoggedInUser(user, service.getToken());
                                    TrackingUtils.trackUserID(user.getId());
                                    try {

                                        Map<String, String> event = new HashMap<>();
                                        event.put("Source", "Email");
                                        TrackingUtils.trackEvent(getString(R.string.event_created_account), event);
                                        Tracker tracker = TrackingUtils.getTracker(SignupStep1Activity.this);
                                        tracker.set("&uid", user.getId());
                                        tracker.send(
                                                new HitBuilders.EventBuilder()
                                                        .setCategory(getString(R.string.event_created_account))
                                                        .setAction("Email_Signup")
                                                        .build()
                                        );
                                    } catch (Exception ex) {

                                    }
                                    // Only reached when the service returned a user. A null user
                                    // just stops the loader and leaves the form on screen.
                                    nextStep();
                                }
                            } else {
                                // Each server error code is mapped to a message on the field it
                                // concerns: 131001 and 131004 go to the username, and 131003 and
                                // 131002 go to the email. Any other code shows nothing.
                                if (service.getStatusErrorFlag() == 131001) {
                                    usernameEditText.setError(res.getString(R.string.username_taken));
                                } else if (service.getStatusErrorFlag() == 131004) {
                                    usernameEditText.setError(service.getStatusMessage());

                                } else if (service.getStatusErrorFlag() == 131003) {
                                    emailEditText.setError(res.getString(R.string.email_taken));
                                } else if (service.getStatusErrorFlag() == 131002) {
                                    emailEditText.setError(res.getString(R.string.email_invalid));
                                }
                            }
                            // Runs on both success and failure, so the button is enabled again in
                            // either case.
                            stopLoading();
                        }
                    });


                    // Longitude is passed before latitude, in the order setLocation takes them.
                    if (location.isLocationAvailable()) {
                        service.setLocation(location.getLocation().getLongitude(), location.getLocation().getLatitude());
                    }

                    // _taken is a flag on the parent activity. When it is set, the chosen photo is
                    // sent Base64-style through encodeImage on the bitmap.
                    if (_taken) {
                        service.setImage(UtilFunctions.encodeImage(bitmap));
                    }

                    // Executed only after the callback and all optional fields are attached, so
                    // the request carries them.
                    service.execute();
                }
            }
        } else {
            noInternetMessage();
        }
    }

    /**
     * Updates the current account instead of creating one. Unlike the signup path, it sends the
     * photo by file path rather than as an encoded bitmap.
     */
    void editprofile() {

        startLoading();
        final EditMyProfileService service = new EditMyProfileService(this, displayNameEditText.getEditableText().toString(),
                emailEditText.getEditableText().toString(), usernameEditText.getEditableText().toString());
        service.setTaskCallbackListener(new TaskCallBack() {

            @Override
            public void TaskCallBack(boolean result) {
                if (result) {
                    if (location.isLocationAvailable()) {
                        ServerDateFormat serverDateFormat = new ServerDateFormat();
                        UserSession.saveLocationLoggedAt(serverDateFormat.format(new Date(System.currentTimeMillis())), SignupStep1Activity.this);
                    }
                    try {
                        MixpanelUtil mixpanelUtil = new MixpanelUtil(SignupStep1Activity.this);
                        Date date = new Date();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mma", Locale.US);
                        JSONObject props = new JSONObject();
                        props.put("Sign Up Method", "Facebook");
                        // Reads the user field, which is set either from the intent in onCreate or
                        // from the session in next().
                        props.put("User ID", user.getId());
                        props.put("Username", user.getUserName());
                        props.put("Created At", simpleDateFormat.format(date));
                        props.put("User Display Name", user.getDisplayName());
                        mixpanelUtil.trackSuperProperties(props);
                        mixpanelUtil.trackEvent("Sign Up");
                        mixpanelUtil.trackPeople("$created", simpleDateFormat.format(date));
                    } catch (Exception e) {

                    }
                    nextStep();
                } else {
                    // Server code 115003 is shown on the username field and 115002 on the email
                    // field. Any other failure code shows no message.
                    if (service.getStatusErrorFlag() == 115003) {
                        usernameEditText.setError(service.getStatusMessage());
                    } else if (service.getStatusErrorFlag() == 115002) {
                        emailEditText.setError(getString(R.string.invalid_taken_email));
                    }
                }
                stopLoading();
            }
        });

        // An empty password is left off the request, so profile updates without one do not send a
        // password.
        if (UtilFunctions.stringIsNotEmpty(passwordEditText.getEditableText().toString())) {
            service.setPassword(passwordEditText.getEditableText().toString());
        }
        if (location.isLocationAvailable()) {
            if (service != null) {
                service.setLocation(location.getLocation().getLongitude(), location.getLocation().getLatitude());
            }
        }
        // The photo is sent only when the parent activity has flagged that one was taken.
        if (_taken) {
            service.setImage(selectedOutputPath);
        }

        service.execute();
    }


    /**
     * The first failing rule reports its error and stops the check. The display name must be
     * non-empty and the email well-formed. The password must be at least 6 characters, checked
     * only for non-Facebook signups: "abc12" is rejected and "abc123" passes.
     */
    private boolean validate() {
        if (UtilFunctions.stringIsEmpty(displayNameEditText.getEditableText().toString())) {
            displayNameEditText.setError(getString(R.string.name_validation));
            return false;
        }
        if (!UtilFunctions.isValidEmail(emailEditText.getEditableText().toString())) {
            emailEditText.setError(getString(R.string.enter_valid_email));
            return false;
        } else if (!fromFB) {
            if (UtilFunctions.stringIsEmpty(passwordEditText.getEditableText().toString())
                    || passwordEditText.getEditableText().toString().length() < 6) {
                Toast.makeText(SignupStep1Activity.this, getString(R.string.pass_validation), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Disabling the button while a request runs stops a second tap from sending a duplicate
     * signup.
     */
    private void startLoading() {
        loader.setVisibility(View.VISIBLE);
        signupBtn.setEnabled(false);
    }


    private void stopLoading() {
        loader.setVisibility(View.GONE);
        signupBtn.setEnabled(true);
    }

    /**
     * Reports RESULT_OK with the flag extra to whichever activity started this flow, which is the
     * parent when this activity is embedded in one, and then closes.
     */
    private void clearPrevious() {
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.flag), true);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }

    protected void getExhibitorRule(String eventId) {
        // The subscription is registered with the use case's observer list. Success and error both
        // call checkAppFLow, so navigation continues even when the role lookup fails.
        ExhibitorRoleUseCase.INSTANCE.addObserver(ExhibitorRoleUseCase.INSTANCE
                .getExhibitorRole(eventId)
                .doOnNext(exhibitorRoleModel -> {
                    checkAppFLow();
                    Log.e("Exhibitor_Rule",exhibitorRoleModel.getRole());

                }).doOnError(throwable -> {
                    checkAppFLow();
                    Log.e("Exhibitor_Rule",throwable.getMessage());
                }).subscribe(exhibitorRoleModel -> {
                }, throwable -> {
                }));
    }

    protected void checkAppFLow(){
        NavigationHelper.getInstance(this).passCodeStepFLow(fromGuest);
    }

    /**
     * Apps that have lead scanning and a single-event home first load the exhibitor role for the
     * stored event id. All other apps go straight to the passcode flow.
     */
    protected void nextStep() {

        if (hasLeadScanningFeature() && configurationObject.getAuth().getHome().equals("single")) {
            getExhibitorRule(UserSession.restoreEventID(this));
        } else {
            NavigationHelper.getInstance(this).passCodeStepFLow(fromGuest);
        }

    }

    private boolean hasLeadScanningFeature() {
        AppConfiguration appConfiguration = AppConfiguration.getInstance();
        // The feature counts as enabled when "lead_scanning" appears in either the bottom tabs or
        // the menu items.
        return appConfiguration.existedInBottomTabs("lead_scanning") || appConfiguration.existedInMenuItems("lead_scanning");
    }
}
