/*
 * Logs in with a Facebook id and token and collects the resulting account data. execute passes the
 * platform string, app version, fbId and fbToken as call arguments. parseResponse then fills the
 * user, token, new-account flag, email, links and notification count that the getters return.
 * Until a reply has been parsed, those getters return null, false or 0.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.JSONParser;

import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class FbLoginService extends AbstractService {

    private String fbId, fbToken, email, token,fbLink, twitter;

    private User user;
    private boolean isNew;
    private int notifications;

    public FbLoginService(Context context, final String fbId, final String fbToken) {
        super(context);
        this.fbId = fbId;
        this.fbToken = fbToken;
    }

    @Override
    protected void getResponseObject(String response) {
        jsonResponse = new JSONResponse(response);
    }

    /**
     * Builds {"user":{"fbId","fbToken"},"device":"android","version":...} with the same platform
     * and version strings that execute passes directly.
     */
    protected String addParamsRestClient() {

        JSONObject obj = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            user.put("fbId", fbId);
            user.put("fbToken", fbToken);
            obj.put("user", user);
            obj.put("device", "android");
            obj.put("version", "3.4.6");

        } catch (JSONException e) {
        }

        return  obj.toString();
    }

    public void execute() {

        GetUserActivitiesInterface client =
                ServiceGenerator.createService(
                        GetUserActivitiesInterface.class, context);
        Call<ResponseBody> call = client.facebooklogin("android", "3.4.6",fbId,fbToken);
        call.enqueue(callback);

    }

    /**
     * email, token and notifications.count are required, and each throws JSONException when
     * absent. isNew defaults to false and twitter to an empty string.
     */
    @Override
    protected void parseResponse() throws JSONException, ParseException {

        JSONObject data = jsonResponse.getData();
        JSONObject userData = data.getJSONObject("user");
        user = JSONParser.parseUser(userData);
        isNew = userData.optBoolean("isNew");

        email = userData.getString("email");
        twitter = userData.optString("twitter");
        JSONObject fb = userData.optJSONObject("fb");
        // fbLink is assigned only when the fb object exists; otherwise it keeps its previous
        // value, which is null on a fresh instance.
        if(fb!=null)
            fbLink = fb.getString("link");

        token = data.getString("token");

        JSONObject notificationObj = data.getJSONObject("notifications");
        notifications = notificationObj.getInt("count");
    }

    public User getUser() {
        return user;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public int getNotifications() {
        return notifications;
    }

    public String getFbLink() {
        return fbLink;
    }

    public String getTwitter() {
        return twitter;
    }
}
