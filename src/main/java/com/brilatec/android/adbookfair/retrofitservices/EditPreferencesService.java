/*
 * Reads or updates the logged-in user's email, notification, messaging and fb preference flags.
 * With edit false, execute sends a request with no body; with edit true, it sends the current flag
 * values built by addParamsRestClient. Whenever parseResponse runs, it overwrites every flag from
 * data.user.preferences, so the getters then reflect the server's values rather than what was set.
 * Any flag not set before an edit is sent with its default of false, unless an earlier parse
 * filled it.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;

import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class EditPreferencesService extends AbstractService {

    /**
     * Chooses in execute between the read-only request and the update request that carries a body.
     */
    boolean edit;
    /**
     * Flag state shared by the setters, addParamsRestClient and parseResponse, so one instance can
     * be read, changed and sent back.
     */
    private boolean
            emailFollow,
            emailReminder,
            emailDigest,
            emailMention,
            emailInvite,
            announceNotification,
            reminderNotification,
            inviteNotification,
    fbRsvp,isAllowingMessaging,pollsNotification,commentsNotification,reactionsNotification,mentionsNotification;

    public EditPreferencesService(Context context,boolean edit) {
        super(context);
        this.edit = edit;

    }

    @Override
    protected void getResponseObject(String response) {
        jsonResponse = new JSONResponse(response);
    }

    public void execute() {

        GetUserActivitiesInterface client =
                ServiceGenerator.createService(
                        GetUserActivitiesInterface.class, context);
        Call<ResponseBody> call;

        if(edit)
                call = client.editPreferences(loggedInUser,addParamsRestClient());
        else
                call = client.editPreferences(loggedInUser);

        call.enqueue(callback);

    }

    /**
     * Builds {"user":{"preferences":{email, notification, fb, twitter, messaging}}}. The twitter
     * object is always sent empty.
     */
    protected String addParamsRestClient() {

        JSONObject post = new JSONObject();
        JSONObject user = new JSONObject();
        JSONObject preferences = new JSONObject();
        try {

            // Email flags go out under camelCase keys such as eventReminder and weeklyDigest.
            JSONObject email = new JSONObject();
            email.put("follow", emailFollow);
            email.put("mention", emailMention);
            email.put("eventReminder", emailReminder);
            email.put("weeklyDigest", emailDigest);
            email.put("eventInvitesFromFriendsOnly", emailInvite);
            preferences.put("email", email);


            // Notification flags go out under snake_case keys such as event_announcement and
            // new_comment. parseResponse reads them back under camelCase names such as
            // eventAnnouncement.
            JSONObject notification = new JSONObject();
            notification.put("event_announcement", announceNotification);
            notification.put("event_poll", pollsNotification);
            notification.put("new_comment", commentsNotification);
            notification.put("new_reaction", reactionsNotification);
            notification.put("mention", mentionsNotification);
            notification.put("event_reminder", reminderNotification);
            notification.put("event_invites_from_friends_only", inviteNotification);
            preferences.put("notification", notification);


            JSONObject fb = new JSONObject();
            fb.put("autoRSVP", fbRsvp);
            preferences.put("fb", fb);

            JSONObject twit = new JSONObject();
            preferences.put("twitter", twit);

            JSONObject messaging = new JSONObject();
            messaging.put("isAllowingMessaging", isAllowingMessaging);
            preferences.put("messaging", messaging);

            user.put("preferences", preferences);
            post.put("user", user);

        } catch (JSONException e) {
        }

        return post.toString();
    }

    /**
     * The email, messaging, notification and fb objects under data.user.preferences must each be
     * present, or getJSONObject throws JSONException. Flags read before the missing object keep
     * their new values, and the rest are left as they were.
     */
    @Override
    protected void parseResponse() throws JSONException, ParseException {

        JSONObject preferences = jsonResponse.getData().getJSONObject("user").getJSONObject("preferences");
        JSONObject email = preferences.getJSONObject("email");
        // Each flag accepts either a JSON boolean or the number 1. For "follow": true, optBoolean
        // gives true and optInt gives 0, so the flag stays true. For "follow": 1, optBoolean gives
        // false and the optInt check turns it true. A missing key or 0 gives false.
        emailFollow = email.optBoolean("follow");
        if (email.optInt("follow")  == 1)
            emailFollow = true;

        emailMention = email.optBoolean("mention");
        if (email.optInt("mention")  == 1)
            emailMention = true;

        emailReminder = email.optBoolean("eventReminder");
        if (email.optInt("eventReminder")  == 1)
            emailReminder = true;

        emailDigest = email.optBoolean("weeklyDigest");
        if (email.optInt("weeklyDigest")  == 1)
            emailDigest = true;

        emailInvite = email.optBoolean("eventInvitesFromFriendsOnly");
        if (email.optInt("eventInvitesFromFriendsOnly")  == 1)
            emailInvite = true;

        JSONObject messaging = preferences.getJSONObject("messaging");
        isAllowingMessaging = messaging.optBoolean("isAllowingMessaging");
        if (messaging.optInt("isAllowingMessaging")  == 1)
            isAllowingMessaging = true;

        // Notification flags are read under camelCase keys. The five plain flags are read first,
        // and their numeric-1 forms are applied in the block after.
        JSONObject notification = preferences.getJSONObject("notification");
        announceNotification = notification.optBoolean("eventAnnouncement");
        pollsNotification = notification.optBoolean("eventPoll");
        commentsNotification = notification.optBoolean("newComment");
        reactionsNotification = notification.optBoolean("newReaction");
        mentionsNotification = notification.optBoolean("mention");

        if (notification.optInt("eventAnnouncement")  == 1)
            announceNotification = true;
        if (notification.optInt("eventPoll")  == 1)
            pollsNotification = true;
        if (notification.optInt("newComment")  == 1)
            commentsNotification = true;
        if (notification.optInt("newReaction")  == 1)
            reactionsNotification = true;
        if (notification.optInt("mention")  == 1)
            mentionsNotification = true;

        reminderNotification = notification.optBoolean("eventReminder");
        if (notification.optInt("eventReminder")  == 1)
            reminderNotification = true;
        inviteNotification = notification.optBoolean("eventInvitesFromFriendsOnly");
        if (notification.optInt("eventInvitesFromFriendsOnly")  == 1)
            inviteNotification = true;

        // fb.autoRSVP follows the same boolean-or-1 rule. No twitter values are read back.
        JSONObject fb = preferences.getJSONObject("fb");
        fbRsvp = fb.optBoolean("autoRSVP");
        if (fb.optInt("autoRSVP")  == 1)
            fbRsvp = true;



    }


    public void setEmailFollow(boolean emailFollow) {
        this.emailFollow = emailFollow;
    }

    public void setEmailReminder(boolean emailReminder) {
        this.emailReminder = emailReminder;
    }

    public void setAnnounceNotification(boolean announceNotification) {
        this.announceNotification = announceNotification;
    }

    public void setFbRsvp(boolean fbRsvp) {
        this.fbRsvp = fbRsvp;
    }

    public boolean isEmailFollow() {
        return emailFollow;
    }

    public boolean isEmailReminder() {
        return emailReminder;
    }

    public boolean isAnnounceNotification() {
        return announceNotification;
    }

    public boolean isFbRsvp() {
        return fbRsvp;
    }

    public boolean isEmailDigest() {
        return emailDigest;
    }

    public void setEmailDigest(boolean emailDigest) {
        this.emailDigest = emailDigest;
    }

    public boolean isReminderNotification() {
        return reminderNotification;
    }

    public void setReminderNotification(boolean reminderNotification) {
        this.reminderNotification = reminderNotification;
    }

    public boolean isEmailInvite() {
        return emailInvite;
    }

    public void setEmailInvite(boolean emailInvite) {
        this.emailInvite = emailInvite;
    }

    public boolean isEmailMention() {
        return emailMention;
    }

    public void setEmailMention(boolean emailMention) {
        this.emailMention = emailMention;
    }

    public boolean isAllowingMessaging() {
        return isAllowingMessaging;
    }

    public void setAllowingMessaging(boolean allowingMessaging) {
        isAllowingMessaging = allowingMessaging;
    }

    public boolean isPollsNotification() {
        return pollsNotification;
    }

    public void setPollsNotification(boolean pollsNotification) {
        this.pollsNotification = pollsNotification;
    }

    public boolean isCommentsNotification() {
        return commentsNotification;
    }

    public void setCommentsNotification(boolean commentsNotification) {
        this.commentsNotification = commentsNotification;
    }

    public boolean isReactionsNotification() {
        return reactionsNotification;
    }

    public void setReactionsNotification(boolean reactionsNotification) {
        this.reactionsNotification = reactionsNotification;
    }

    public boolean isMentionsNotification() {
        return mentionsNotification;
    }

    public void setMentionsNotification(boolean mentionsNotification) {
        this.mentionsNotification = mentionsNotification;
    }
}
