/*
 * Sends the user from the current activity to the next onboarding screen, picked from the flags of
 * the active configuration's auth settings. One shared instance is built by the first getInstance
 * call, which fixes the activity it starts from and finishes, and reads the event ID from
 * UserSession once. Each step method checks only the flags from its own step onward:
 * passCodeStepFLow checks passcode, ticket, tour, onboarding, tags and then home, while the later
 * step methods start further down that chain. dispose clears the shared instance so the next
 * getInstance binds a new activity and reads the event ID again.
 */
package com.brilatec.android.adbookfair.util;

import android.app.Activity;
import android.content.Intent;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.OnBoardingTagsActivity;
import com.brilatec.android.adbookfair.activities.OnboardingUpdateActivity;
import com.brilatec.android.adbookfair.activities.OnlineValidateCodeActivity;
import com.brilatec.android.adbookfair.activities.TicketIdActivity;
import com.brilatec.android.adbookfair.activities.TourGuideActivity;
import com.brilatec.android.adbookfair.activities.ValidateCodeActivity;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.eventslist.events.EventsListActivity;

public class NavigationHelper {

    /**
     * Read only in the constructor, so a later change to the stored event ID is not seen until
     * dispose and a new getInstance; passed on under the R.string.event_id key.
     */
    protected String mEventId;
    /**
     * The activity every intent starts from and, in most branches, the one that is finished
     * afterwards.
     */
    protected Activity mActivity;
    /**
     * Shared instance that stays in place until dispose sets it back to null.
     */
    protected static NavigationHelper mInstance;

    private NavigationHelper(Activity activity) {
        this.mActivity = activity;
        mEventId = UserSession.restoreEventID(mActivity);
    }

    private NavigationHelper() {
    }

    /**
     * Once an instance exists its activity argument is ignored, so a call from a second activity
     * still starts from and finishes the first one unless dispose ran in between.
     */
    public static NavigationHelper getInstance(Activity context) {
        if (mInstance == null) {
            mInstance = new NavigationHelper(context);
        }
        return mInstance;
    }

    /**
     * The first enabled auth flag wins, in this order: passcode, ticket, tour, onboarding,
     * networking tags, then the home screen; every branch finishes the current activity.
     */
    public void passCodeStepFLow(final boolean fromFullGuest) {
        ConfigurationObject conf = AppConfiguration.getInstance().getActiveConfiguration();
        if (conf.getAuth().isShowPasscode()) {
            // A configuration with no passcode goes to OnlineValidateCodeActivity; a non-empty
            // passcode goes to ValidateCodeActivity.
            if (UtilFunctions.stringIsEmpty(conf.getAuth().getPasscode())) {
                Intent intt = new Intent(mActivity, OnlineValidateCodeActivity.class);
                mActivity.startActivity(intt);
                mActivity.finish();
            } else {
                Intent intt = new Intent(mActivity, ValidateCodeActivity.class);
                mActivity.startActivity(intt);
                mActivity.finish();
            }
        } else if (conf.getAuth().isShowTicketScreen()) {
            Intent intt = new Intent(mActivity, TicketIdActivity.class);
            mActivity.startActivity(intt);
            mActivity.finish();
        } else if (conf.getAuth().isShowTour()) {
            Intent intt = new Intent(mActivity, TourGuideActivity.class);
            mActivity.startActivity(intt);
            mActivity.finish();
        } else if (conf.getAuth().isShowOnboarding()) {
            Intent intent = new Intent(mActivity, OnboardingUpdateActivity.class);
            mActivity.startActivityForResult(intent, 100);
            mActivity.finish();
        } else if (conf.getAuth().isShowNetworkingTags()) {
            Intent intt = new Intent(mActivity, OnBoardingTagsActivity.class);
            intt.putExtra(mActivity.getString(R.string.event_id), mEventId);
            mActivity.startActivityForResult(intt, 100);
            mActivity.finish();
        } else {
            Intent intt;
            // Both "multiple_public" and "multiple_secret" open EventsListActivity, and any other
            // home value opens HomeActivity; getHome must not be null because equals is called on
            // it.
            if (conf.getAuth().getHome().equals("multiple_public")) {
                intt = new Intent(mActivity, EventsListActivity.class);
            } else if (conf.getAuth().getHome().equals("multiple_secret")) {
                intt = new Intent(mActivity, EventsListActivity.class);
            } else {
                intt = new Intent(mActivity, HomeActivity.class);
            }
            // Passes the caller's flag on so the home or list screen can tell a full guest entry
            // apart.
            intt.putExtra("from_guest",fromFullGuest);
            intt.putExtra(mActivity.getString(R.string.event_id), mEventId);
            // NEW_TASK with CLEAR_TASK removes the existing task, so the home or list screen
            // becomes the root and Back does not return to onboarding screens.
            intt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mActivity.startActivityForResult(intt, 100);
            mActivity.finish();
        }

    }

    /**
     * Starts at the onboarding flag; the onboarding and tags branches leave the current activity
     * running, and only the home branch finishes it.
     */
    public void onBoardingStepFlow(final boolean fromFullGuest) {
        ConfigurationObject conf = AppConfiguration.getInstance().getActiveConfiguration();
        if (conf.getAuth().isShowOnboarding()) {
            Intent intent = new Intent(mActivity, OnboardingUpdateActivity.class);
            mActivity.startActivityForResult(intent, 100);
        } else if (conf.getAuth().isShowNetworkingTags()) {
            Intent intt = new Intent(mActivity, OnBoardingTagsActivity.class);
            intt.putExtra(mActivity.getString(R.string.event_id), mEventId);
            mActivity.startActivityForResult(intt, 100);
        } else {
            Intent intt;
            if (conf.getAuth().getHome().equals("multiple_public")) {
                intt = new Intent(mActivity, EventsListActivity.class);
            } else if (conf.getAuth().getHome().equals("multiple_secret")) {
                intt = new Intent(mActivity, EventsListActivity.class);
            } else {
                intt = new Intent(mActivity, HomeActivity.class);
            }
            intt.putExtra("from_guest",fromFullGuest);
            intt.putExtra(mActivity.getString(R.string.event_id), mEventId);
            intt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mActivity.startActivityForResult(intt, 100);
            mActivity.finish();
        }
    }

    /**
     * The home value is tested before the tags flag, so "multiple_public" or "multiple_secret"
     * open the events list even when tags are enabled; every branch gets the same extras and task
     * flags.
     */
    public void networkTagsStepFlow(final boolean fromFullGuest) {
        ConfigurationObject conf = AppConfiguration.getInstance().getActiveConfiguration();
        Intent intt;
        if (conf.getAuth().getHome().equals("multiple_public")) {
            intt = new Intent(mActivity, EventsListActivity.class);
        } else if (conf.getAuth().getHome().equals("multiple_secret")) {
            intt = new Intent(mActivity, EventsListActivity.class);
        } else if (conf.getAuth() != null && conf.getAuth().isShowNetworkingTags()) {
            intt = new Intent(mActivity, OnBoardingTagsActivity.class);
        } else {
            intt = new Intent(mActivity, HomeActivity.class);
        }
        intt.putExtra("from_guest",fromFullGuest);
        intt.putExtra(mActivity.getString(R.string.event_id), mEventId);
        intt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivityForResult(intt, 100);
        mActivity.finish();
    }

    /**
     * Consults no auth flags, only the home value, to choose between the events list and
     * HomeActivity.
     */
    public void homeStepFlow(final boolean fromFullGuest) {
        ConfigurationObject conf = AppConfiguration.getInstance().getActiveConfiguration();
        Intent intt;
        if (conf.getAuth().getHome().equals("multiple_public")) {
            intt = new Intent(mActivity, EventsListActivity.class);
        } else if (conf.getAuth().getHome().equals("multiple_secret")) {
            intt = new Intent(mActivity, EventsListActivity.class);
        } else {
            intt = new Intent(mActivity, HomeActivity.class);
        }
        intt.putExtra("from_guest",fromFullGuest);
        intt.putExtra(mActivity.getString(R.string.event_id), mEventId);
        intt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivityForResult(intt, 100);
        mActivity.finish();
    }


    /**
     * Clears the shared instance so the next getInstance builds a new one for its own activity.
     */
    public void dispose(){
        mInstance = null;
    }
}
