/*
 * Links a Facebook account to the logged-in user by sending its token and id as a JSON body.
 * execute builds the body with addParamsRestClient and enqueues the request with the inherited
 * callback. The response is wrapped as a JSONResponse, but no values are read from it.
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

public class LinkFbService extends AbstractService {

    String token;
    String id;

    public LinkFbService(Context context, String token, String id) {
        super(context);
        this.token = token;
        this.id = id;
    }

    @Override
    protected void getResponseObject(String string) {
        jsonResponse = new JSONResponse(string);
    }

    public void execute() {
        GetUserActivitiesInterface getUserFollowingInterface = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        Call<ResponseBody> call = getUserFollowingInterface.linkFb(loggedInUser, addParamsRestClient());
        call.enqueue(callback);
    }

    /**
     * Produces {"user":{"facebook":{"token":...,"id":...}}} from the fields passed to the
     * constructor.
     */
    protected String addParamsRestClient() {
        JSONObject arrayContainer = new JSONObject();
        JSONObject userJO = new JSONObject();
        JSONObject fbJO = new JSONObject();
        try {
            fbJO.put("token", token);
            fbJO.put("id", id);
            userJO.put("facebook", fbJO);
            arrayContainer.put("user", userJO);

        } catch (JSONException e) {
        }
        return arrayContainer.toString();
    }

    /**
     * Nothing is extracted from the reply, and the class offers no getter for a result.
     */
    @Override
    protected void parseResponse() throws JSONException, ParseException {

    }
}
