/*
 * Links a Twitter account to the logged-in user by posting its token, token secret, id and
 * username. execute builds the body with addParamsRestClient and enqueues it with the inherited
 * callback. The response is wrapped as a JSONResponse, but nothing is read from it.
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

public class LinkTwitterService extends AbstractService {

    String token;
    String secret;
    String id;
    String username;

    public LinkTwitterService(Context context, String token, String secret, String id, String username) {
        super(context);
        this.token = token;
        this.secret = secret;
        this.id = id;
        this.username = username;
    }

    @Override
    protected void getResponseObject(String string) {
        jsonResponse = new JSONResponse(string);
    }

    public void execute() {
        GetUserActivitiesInterface getUserFollowingInterface = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        Call<ResponseBody> call = getUserFollowingInterface.linkTwitter(loggedInUser, addParamsRestClient());
        call.enqueue(callback);
    }

    /**
     * Produces {"user":{"twitter":{"token":...,"token_secret":...,"id":...,"username":...}}}. Note
     * that the secret field is sent under the key token_secret.
     */
    protected String addParamsRestClient() {
        JSONObject arrayContainer = new JSONObject();
        JSONObject userJO = new JSONObject();
        JSONObject twitterJO = new JSONObject();
        try {
            twitterJO.put("token", token);
            twitterJO.put("token_secret", secret);
            twitterJO.put("id", id);
            twitterJO.put("username", username);
            userJO.put("twitter", twitterJO);
            arrayContainer.put("user", userJO);

        } catch (JSONException e) {
        }
        return arrayContainer.toString();
    }

    /**
     * Nothing is read from the reply, and the class exposes no result for it.
     */
    @Override
    protected void parseResponse() throws JSONException, ParseException {

    }
}
