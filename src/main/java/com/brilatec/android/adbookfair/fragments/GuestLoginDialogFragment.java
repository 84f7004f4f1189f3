/*
 * Shows a prompt asking a guest to log in, sign up, or use Facebook or LinkedIn, and reacts when
 * those screens return. Arguments from newInstance are read in onCreate. In onCreateView, the host
 * activity's intent extras under the same keys then overwrite them, the layout is inflated, the
 * buttons are wired in initViews and loadStart, and social-button visibility is set from the
 * active configuration. Each login path is started for result with request code 777 or 231.
 * onActivityResult then checks the user type and token, notifies GuestLoginObserver, may send an
 * RSVP for the stored event, and finishes the host when it is a GuestLoginDialogActivity.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.FacebookActivity;
import com.brilatec.android.adbookfair.activities.GuestLoginDialogActivity;
import com.brilatec.android.adbookfair.activities.LinkedinActivity;
import com.brilatec.android.adbookfair.activities.LoginActivity;
import com.brilatec.android.adbookfair.activities.SignupStep1Activity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.retrofitservices.RsvpService;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

public class GuestLoginDialogFragment extends TrackedFragment{

    /**
     * Host activity, captured in onCreateView and used by every click listener and result handler,
     * so none of them can work before the view has been created.
     */
    protected Activity activity;
    protected ConfigurationObject configurationObject;
    /**
     * Defaults to false, which hides the close control; it is set first from the fragment
     * arguments and then from the host intent's extras.
     */
    private boolean dialogCancelable = false;
    private TextView message;
    private Button loginBtn;
    private Button fbBtn,linkedinBtn;
    private Button signupBtn;
    private TextView close;
    private LinearLayout seperator;
    private View mContentView;
    private Typeface newFont;
    View dimmer;
    String eventId;
    /**
     * Text formatted into the guest_login_message string; when it is empty, the layout's own
     * message stays.
     */
    private String orderToMessage;
    BrilatecApplication app;

    /**
     * Stores the message and cancel flag under keys taken from string resources, so handleArgs and
     * onCreateView must read them back with the same resource names. The activity is used only to
     * resolve those keys.
     */
    public static GuestLoginDialogFragment newInstance(Activity activity, String message, boolean dialogCancelable) {
        GuestLoginDialogFragment guestLoginDialogFragment = new GuestLoginDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(activity.getString(R.string.order_to), message);
        arguments.putBoolean(activity.getString(R.string.dialogCancelable), dialogCancelable);
        guestLoginDialogFragment.setArguments(arguments);
        return guestLoginDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);
        handleArgs(getArguments());
    }

    /**
     * A missing key leaves the current field value, and a null bundle changes nothing.
     */
    private void handleArgs(Bundle extras) {
        if (extras != null) {
            if (extras.containsKey(getString(R.string.order_to)))
                orderToMessage = extras.getString(getString(R.string.order_to));
            if (extras.containsKey(getString(R.string.dialogCancelable)))
                dialogCancelable = extras.getBoolean(getString(R.string.dialogCancelable));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        newFont = Typeface.createFromAsset(activity.getAssets(), "Brilatec-Icons.ttf");
        app = (BrilatecApplication) activity.getApplicationContext();
        // Extras on the host activity's intent are read after the fragment arguments and win when
        // both carry a key, so an activity started with these extras can configure the dialog
        // without fragment arguments.
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(getString(R.string.order_to)))
                orderToMessage = extras.getString(getString(R.string.order_to));
            if (extras.containsKey(getString(R.string.dialogCancelable)))
                dialogCancelable = extras.getBoolean(getString(R.string.dialogCancelable));
        }

        // Event that callRsvp sends the RSVP for after a successful login.
        eventId = UserSession.restoreEventID(activity);

        LayoutInflater inflater1 = LayoutInflater.from(activity);
        // Inflated without a parent, so the root's layout parameters are not taken from the
        // container.
        View contentView = inflater1.inflate(R.layout.fragment_guest_login_dialog, null);

        initViews(contentView);
        loadStart();
        return contentView;
    }

    private void initViews(View view) {
        mContentView = view.findViewById(R.id.fullscreen_content);
        close = (TextView) view.findViewById(R.id.cancel);
        message = (TextView) view.findViewById(R.id.guest_login_message);
        loginBtn = (Button) view.findViewById(R.id.login_btn);
        signupBtn = (Button) view.findViewById(R.id.signup_btn);
        dimmer = view.findViewById(R.id.dimmer);
        fbBtn = (Button) view.findViewById(R.id.fb_login);
        linkedinBtn = (Button) view.findViewById(R.id.linkedin_login);
        seperator = (LinearLayout) view.findViewById(R.id.seperator);

        // Only a non-empty message is formatted into the string resource; otherwise the layout
        // text remains.
        if (UtilFunctions.stringIsNotEmpty(orderToMessage)) {
            message.setText(getString(R.string.guest_login_message, orderToMessage));
        }

        // The close control draws a glyph from the icon font loaded in onCreateView, so newFont
        // must be set before initViews runs.
        close.setTypeface(newFont);
        // When cancelable, tapping either the close glyph or the fullscreen content finishes the
        // host and clears pending guest actions. When not cancelable, no dismiss listener is
        // attached at all.
        if (dialogCancelable) {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                    Guest.clearActions();
                }
            });
            mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                    Guest.clearActions();
                }
            });
        }
        else
            close.setVisibility(View.GONE);

        // LinkedIn, login and signup all use request code 777, so onActivityResult handles them
        // identically; each passes the "from_guest" extra to the started screen.
        linkedinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =  new Intent(activity,LinkedinActivity.class);
                intent.putExtra("from_guest", true);
                startActivityForResult(intent,777);
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginOnClick();
            }
        });
        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signupOnClick();
            }
        });
    }

    /**
     * When neither provider is enabled, the separator and both social buttons become INVISIBLE and
     * still take their space. Otherwise each disabled provider's button is GONE, and the separator
     * is shown because at least one provider is on.
     */
    protected void automateViability() {
        ConfigurationObject configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        boolean fbLoginAvailable = configurationObject.getAuth().isLoginOptionAvailable("facebook");
        boolean linkedInLoginAvailable = configurationObject.getAuth().isLoginOptionAvailable("linkedin");
        if (!linkedInLoginAvailable && !fbLoginAvailable){
            seperator.setVisibility(View.INVISIBLE);
            fbBtn.setVisibility(View.INVISIBLE);
            linkedinBtn.setVisibility(View.INVISIBLE);
        }
        else{
            if (linkedInLoginAvailable) {
                linkedinBtn.setVisibility(View.VISIBLE);
                seperator.setVisibility(View.VISIBLE);
            }
            else
                linkedinBtn.setVisibility(View.GONE);
            if (fbLoginAvailable) {
                fbBtn.setVisibility(View.VISIBLE);
                seperator.setVisibility(View.VISIBLE);
            }
            else
                fbBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the Facebook handler with request code 231 and refreshes button visibility; it runs
     * on view creation and again when a login returns without a token.
     */
    private void loadStart() {
        fbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent fbLoginIntent = new Intent(activity, FacebookActivity.class);
                startActivityForResult(fbLoginIntent, 231);
            }
        });

        automateViability();
    }

    /**
     * Re-enables the Facebook, login and signup buttons and hides the dimmer overlay; the LinkedIn
     * button is not touched.
     */
    private void stopLoading() {

        fbBtn.setEnabled(true);
        loginBtn.setEnabled(true);
        signupBtn.setEnabled(true);
        dimmer.setVisibility(View.GONE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Start", "Start: onActivityResult: requestCode: " + requestCode + " ;resultCode: " + resultCode);
        // Only results from the login paths (777 or 231) are handled, and resultCode is ignored;
        // the outcome is read from UserStatus instead. For example, returning from LoginActivity
        // with a User and a token notifies observers with true, tries the RSVP, and finishes a
        // GuestLoginDialogActivity host.
        if ((requestCode == 777 || requestCode == 231)) {
            Log.d("Start", "Start: onActivityResult: START_FLAG GUEST");
            Object userType = UserStatus.getInstance(activity).getUserType();
            if (userType instanceof User) {
                // A User without a token puts the screen back into its idle state so the guest can
                // try again.
                if (!app.isTokenAvailable()) {
                    loadStart();
                    stopLoading();
                } else {
                    // Observers are told before the host may finish, so listeners learn of the
                    // login in the same pass.
                    GuestLoginObserver.getInstance().notifyObservers(true);
                    rsvpUser();
                    if (activity instanceof GuestLoginDialogActivity) {
                        activity.finish();
                    }

                }
            }
        }
    }

    /**
     * An automatic RSVP is sent only when no passcode is shown, the home mode is "single" and
     * ticketing is off; in any other setup nothing is sent here.
     */
    private void rsvpUser() {
        boolean showPasscode = configurationObject.getAuth().isShowPasscode();
        // getHome() must not return null, since equals is called on it.
        boolean isSingle = configurationObject.getAuth().getHome().equals("single");
        boolean isTicketing = configurationObject.getFeatures().getEnabled().isTicketing();

        if (!showPasscode && isSingle && !isTicketing) {
            callRsvp();
        }
    }

    private void callRsvp() {
        // Nothing is sent when the fragment is no longer attached; with no network, only the
        // no-internet message is shown.
        if (isAdded()) {
            if (isNetworkAvailable()) {
                RsvpService rsvpService = new RsvpService(activity, eventId, 3);
                // The callback only logs the completion flag; the dialog neither waits for nor
                // reacts to the RSVP result.
                rsvpService.setTaskCallbackListener(new TaskCallBack() {
                    @Override
                    public void TaskCallBack(boolean taskCompleted) {
                        Log.d("", taskCompleted + "");

                    }
                });
                rsvpService.execute();
            } else
                noInternetMessage();
        }
    }

    /**
     * Protected, so a subclass may override it; the result comes back through onActivityResult
     * under code 777.
     */
    protected void loginOnClick() {
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        loginIntent.putExtra("from_guest", true);
        startActivityForResult(loginIntent, 777);
    }

    protected void signupOnClick() {
        Intent loginIntent = new Intent(activity, SignupStep1Activity.class);
        loginIntent.putExtra("from_guest", true);
        startActivityForResult(loginIntent,777);
    }
}
