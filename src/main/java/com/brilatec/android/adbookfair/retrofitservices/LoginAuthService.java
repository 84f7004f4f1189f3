/*
 * Logs a user in with a username and password, then keeps the user, token, contact details and
 * notification count from the reply. execute sends the credentials with device and version values
 * through ServiceGenerator. parseResponse fills the fields from the JSONResponse that
 * getResponseObject built. Each getter returns its field as of the last parse.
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

public class LoginAuthService extends AbstractService {


    private User user;
    private String token;
    private String email;
    private String twitter;
    private String fbLink;
    /**
     * Stays 0 until a parse reads notifications.count.
     */
    private int notifications;
    private String username;
    private String password;

    public LoginAuthService(Context context, String username, String password) {
        super(context);
        this.username = username;
        this.password = password;
    }

    @Override
    protected void getResponseObject(String string) {
        jsonResponse = new JSONResponse(string                                                                                                                                                      );
    }

    public void execute() {
        GetUserActivitiesInterface registerInterface = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        // The credentials go along with a fixed device name and a fixed version string as separate
        // call arguments.
        Call<ResponseBody> call = registerInterface.login("android", "3.4.6", username, password);
        call.enqueue(callback);
    }

    /**
     * Nests the credentials under user and puts device and version at the top level of the object.
     */
    protected String addParamsRestClient() {
        JSONObject arrayContainer = new JSONObject();
        JSONObject userJO = new JSONObject();
        try {

            userJO.put("username", username);
            userJO.put("password", password);
            arrayContainer.put("user", userJO);
            arrayContainer.put("device", "android");
            arrayContainer.put("version", "3.4.6");
        } catch (JSONException e) {
        }
        return arrayContainer.toString();
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {

        // token and notifications are read from the data object itself, while the profile fields
        // come from data.user.
        JSONObject result = jsonResponse.getData();
        JSONObject userJo = result.getJSONObject("user");

        user = JSONParser.parseUser(userJo);
        email = userJo.optString("email");
        twitter = userJo.optString("twitter");
        // fb is optional, and fbLink stays null when it is absent. email and twitter use
        // optString, so they fall back to that method's default instead of null.
        JSONObject fbJo = userJo.optJSONObject("fb");
        if(fbJo!=null){
            fbLink = fbJo.getString("link");
        }
        token = result.getString("token");
        // notifications and its count are required; if either is missing the parse throws, after
        // user, email, twitter, fbLink and token have already been assigned.
        JSONObject notificationJo = result.getJSONObject("notifications");
        notifications = notificationJo.getInt("count");


    }

    public User getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getFbLink() {
        return fbLink;
    }

    public int getNotifications() {
        return notifications;
    }
}
