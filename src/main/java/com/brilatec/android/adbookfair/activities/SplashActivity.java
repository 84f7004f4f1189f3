/*
 * Routes each fresh launch to the right first screen for a white-labeled event. onCreate saves the
 * event id from resources and makes that event's configuration active. It then calls checkToken,
 * which picks ticket entry, onboarding, passcode, home, guest home, language or login from the
 * stored session and login state. Home and login screens are started with START_FLAG, so
 * onActivityResult can reopen login when the user comes back without a valid login and is not a
 * guest. A Branch session is started in onCreate and again in every onStart, and any "ticket"
 * value in its referral data is stored as a passcode.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.eventslist.events.EventsListActivity;
import com.brilatec.android.adbookfair.retrofitservices.GetAppConfigurationService;
import com.brilatec.android.adbookfair.retrofitservices.GetEventIdService;
import com.brilatec.android.adbookfair.retrofitservices.GetMapMetadata;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends TrackedActivity {

    /**
     * Request code for every screen started for result here; onActivityResult reacts only to this
     * code, so ticket, onboarding and language screens, started without it, are not rechecked on
     * return.
     */
    protected static final int START_FLAG=16;

    protected boolean isNotification;
    protected BrilatecApplication app;
    protected User user;
    protected Button getStartedBtn;
    protected ConfigurationObject configurationObject;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An existing task was brought forward, so all setup is skipped; app and
        // configurationObject stay unset in this instance, and the flag lets the Branch callback
        // finish it.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to front and not created
            isBroughtToFront = true;
            return;
        }

        app = (BrilatecApplication) getApplication();
        // The event id comes from a string resource and is saved to the session before any service
        // runs, so services started below can restore it.
        String white_labeled_eventID=getResources().getString(R.string.whitelabeled_eventid);
        WhiteLabeledUserSession.saveEventID(white_labeled_eventID,getApplicationContext());
        // The configuration request runs asynchronously and only re-activates the configuration in
        // its callback, so the next line activates whatever AppConfiguration holds for this id at
        // this moment.
        getAppConfiguration(white_labeled_eventID);

        AppConfiguration.getInstance().setActiveConfiguration(white_labeled_eventID);

        // checkToken and the start methods all read this field, so it must be set before
        // checkToken runs.
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();

        WhiteLabeledUserSession.enableCache(true,this);

        // In "single" home mode the event id is saved again if the stored value is empty, and then
        // the event id request is started.
        if(configurationObject.getAuth().getHome().equals("single")){
            if(UtilFunctions.stringIsEmpty(WhiteLabeledUserSession.restoreEventID(this))){
                WhiteLabeledUserSession.saveEventID(white_labeled_eventID,getApplicationContext());
            }
            GetEventIdService getEventIdService = new GetEventIdService(this);
            getEventIdService.execute();
        }

        // This picks and starts the next screen; the Branch session and map metadata requests run
        // after it.
        checkToken();

        checkBranchIOSession();
        GetMapMetadata getMapMetadata=new GetMapMetadata(this,white_labeled_eventID);
        getMapMetadata.execute();

    }




    /**
     * Builds a configuration request that is added to the cache and re-activates the configuration
     * for the given event id only when the callback reports success; a failed request leaves the
     * active configuration unchanged.
     */
    private void getAppConfiguration(final String white_labeled_eventID) {

        GetAppConfigurationService getAppConfigurationService = new GetAppConfigurationService(getApplicationContext());
        getAppConfigurationService.setAddToCache(true);
        getAppConfigurationService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (result){
                    AppConfiguration.getInstance().setActiveConfiguration(white_labeled_eventID);
                }
            }
        });
        getAppConfigurationService.execute();
    }


    /**
     * Starts a Branch session with the launch Intent's data. The listener stores a "ticket"
     * parameter as the passcode and finishes this activity once isBroughtToFront is set. Any
     * exception from initSession is only logged. Because onCreate and onStart both call this, a
     * fresh launch requests the session twice.
     */
    private void checkBranchIOSession() {
        Branch branch=Branch.getInstance();
        if(branch!=null) {
            try {
                branch.initSession(new Branch.BranchReferralInitListener() {
                    @Override
                    public void onInitFinished(JSONObject referringParams, BranchError error) {
                        Log.d("LogBranchSDK","AllValues : "+referringParams.toString());
                        try{
                            if(referringParams.has("ticket")){
                                String passCode=referringParams.getString("ticket");
                                UserSession.setPassCodeFromBranchIO(SplashActivity.this,passCode);
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }

                            // onResume sets this flag on every resume, so a callback arriving
                            // after the activity has been shown closes the splash screen.
                            if(isBroughtToFront){
                                finish();
                            }

                    }
                }, this.getIntent().getData(), this);
            }catch (Exception e){
                Log.e("LogBranchSDK",e.getMessage());
            }
        }

        Log.d("LogBranchSDK","Latest: "+Branch.getInstance().getLatestReferringParams().toString());
        Log.d("LogBranchSDK","First: "+Branch.getInstance().getFirstReferringParams().toString());
    }

    /**
     * Branch order: with access, show the ticket screen, then home or onboarding. Without access,
     * a logged-in user (non-null, with a token and a non-empty id) gets passcode, ticket or home;
     * otherwise guest home; otherwise language or login. Example: no access, logged-in user,
     * showPasscode true and an empty configured passcode gives OnlineValidateCodeActivity.
     */
    protected void checkToken() {

        user=app.getLoggedInUser();
        if(WhiteLabeledUserSession.isHasAccess(this)){
            // The ticket screen is shown only when it is enabled, no ticket id is stored and the
            // user has not skipped it.
            if(configurationObject.getAuth().isShowTicketScreen() && UtilFunctions.stringIsEmpty(WhiteLabeledUserSession.getTicketID(this)) && !WhiteLabeledUserSession.isSkippedTicketScreen(this)){
                startTicketIdActivity();
            }else if (configurationObject.getCompleteProfile() == null || configurationObject.getCompleteProfile().isSkippable() || UserSession.isOnBoarded(this)){
                startHomeActivity();
            }else {
                startOnBoardingActivity();

            }
        }else{
            if(user != null && app.isTokenAvailable() && UtilFunctions.stringIsNotEmpty(user.getId())){

                if(configurationObject.getAuth().isShowPasscode()){
                    Intent intent;
                    if(UtilFunctions.stringIsEmpty(configurationObject.getAuth().getPasscode())){
                        intent = new Intent(this, OnlineValidateCodeActivity.class);
                    }else{
                        intent=new Intent(this,ValidateCodeActivity.class);
                    }

                    // CLEAR_TOP removes activities above an existing instance of the validation
                    // screen instead of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else if(configurationObject.getAuth().isShowTicketScreen() && UtilFunctions.stringIsEmpty(WhiteLabeledUserSession.getTicketID(this)) && !WhiteLabeledUserSession.isSkippedTicketScreen(this)){
                    startTicketIdActivity();
                }else{
                    startHomeActivity();
                }
            }else if(WhiteLabeledUserSession.isGuestUser(this)){
                startHomeForGuest();
            }else{
                // More than one language opens the picker. One entry or an empty array goes
                // straight to login. A null array first triggers a configuration fetch and then
                // goes to login.
                if(configurationObject.getLocalization()!=null){
                    if(configurationObject.getLocalization().length>1) {
                        Intent intent=new Intent(this, LanguageActivity.class);
                        startActivity(intent);
                    }else{
                        getStartedOnClick();
                    }
                }else{
                    UtilFunctions.getAppConfiguration(this);
                    getStartedOnClick();
                }
            }
        }
    }


    /**
     * Even on the home path, a ticket screen that is enabled, configured and not skippable is
     * forced while no ticket id is stored. "multiple_public" and "multiple_secret" both open the
     * events list, and any other value opens HomeActivity.
     */
    protected void startHomeActivity(){
        Intent intent;
        if(configurationObject.getAuth().isShowTicketScreen() && configurationObject.getTicketScreen()!=null && !configurationObject.getTicketScreen().getSkippable() && UtilFunctions.stringIsEmpty(WhiteLabeledUserSession.getTicketID(this))){
            intent = new Intent(this, TicketIdActivity.class);
        } else if(configurationObject.getAuth().getHome().equals("multiple_public")){
            intent = new Intent(this, EventsListActivity.class);
        } else if(configurationObject.getAuth().getHome().equals("multiple_secret")){
            intent = new Intent(this, EventsListActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }

        intent.putExtra(getString(R.string.event_id), WhiteLabeledUserSession.restoreEventID(this));
        // isNotification keeps its default of false unless something sets it before this call.
        intent.putExtra(getString(R.string.notifications_id),isNotification);
        startActivityForResult(intent,START_FLAG);
    }


    /**
     * "public" login opens StartActivity, and any other method opens the email login; both report
     * back through START_FLAG.
     */
    protected void getStartedOnClick(){
        if (configurationObject.getAuth().getLoginMethod().equals("public")) {
            Intent intent=new Intent(this,StartActivity.class);
            startActivityForResult(intent,START_FLAG);
        }else{
            Intent intent=new Intent(this,EmailLoginSplashActivity.class);
            startActivityForResult(intent,START_FLAG);
        }
    }

    boolean isBroughtToFront=false;
    @Override
    protected void onResume() {
        super.onResume();

            // Set on every resume, so from the first resume onward a later Branch callback
            // finishes this activity.
            isBroughtToFront = true;
    }

    /**
     * Requires a layout with getstarted_btn to be set. The button starts login and becomes visible
     * after a 2000 ms delay posted on the current thread's Handler.
     */
    protected void initView() {
        getStartedBtn=(Button)findViewById(R.id.getstarted_btn);
        getStartedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStartedOnClick();
            }
        });
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getStartedBtn.setVisibility(View.VISIBLE);
            }
        },2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After any START_FLAG screen returns, login is reopened unless a valid logged-in user
        // exists or UserSession marks a guest. This check reads UserSession, while checkToken
        // reads WhiteLabeledUserSession.
        if(requestCode== START_FLAG){
            user=app.getLoggedInUser();
            if (!(user != null && app.isTokenAvailable() && UtilFunctions.stringIsNotEmpty(user.getId())) && !UserSession.isGuestUser(this)) {
                getStartedOnClick();
            }
        }
    }

    /**
     * Guests get the resource event id rather than the restored session id. "multiple_secret"
     * opens HomeActivity for guests. NEW_TASK|CLEAR_TASK plus finish() leave the chosen screen as
     * the only one in the task.
     */
    protected void startHomeForGuest(){
        Intent intent;
        if(configurationObject.getAuth().getHome().equals("multiple_public")){
            intent = new Intent(this, EventsListActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        intent.putExtra(getString(R.string.event_id), getString(R.string.whitelabeled_eventid));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityForResult(intent,START_FLAG);
        finish();
    }

    /**
     * Started without a request code, so onActivityResult does not recheck login when this screen
     * returns.
     */
    private void startOnBoardingActivity() {
        Intent intent=new Intent(this, OnboardingUpdateActivity.class);
        startActivity(intent);
    }

    /**
     * Also started without a request code; the ticket screen's result is not handled here.
     */
    private void startTicketIdActivity() {
        Intent intent=new Intent(this, TicketIdActivity.class);
        startActivity(intent);
    }


    @Override
    public void onNewIntent(Intent intent) {
        // Nothing beyond the superclass call, so the new Intent's data is not passed to the Branch
        // session by this class.
        super.onNewIntent(intent);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the Branch session each time the activity becomes visible, including when it is
        // brought to front.
        checkBranchIOSession();
    }


}
