/*
 * Sends the logged-in user's interest ids to the server through the older ServiceGenerator and
 * JSONResponse path. addParamsRestClient builds the body and execute enqueues it with the
 * inherited callback. parseResponse extracts nothing, so only success or failure reaches the
 * caller.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditInterestsService extends AbstractService {

    String url;
    ArrayList<String> interests;

    /**
     * interests must not be null, because addParamsRestClient iterates over it.
     */
    public EditInterestsService(Context context, ArrayList<String> interests) {
        super(context);
        this.interests = interests;
    }

    @Override
    protected void getResponseObject(String result) {
        jsonResponse = new JSONResponse(result);
    }

    public void execute() {

        ServiceGenerator.createService(GetUserActivitiesInterface.class, context)
                .editInterests(loggedInUser, addParamsRestClient())
                .enqueue(callback);


    }

    /**
     * Nests the ids under user.interests. For example, ["3","5"] yields
     * {"user":{"interests":["3","5"]}}, and an empty list sends an empty array. A JSONException is
     * swallowed.
     */
    protected String addParamsRestClient() {
        JSONObject jsonParams = new JSONObject();
        JSONArray categories = new JSONArray();
        JSONObject temp = new JSONObject();
        for (String id : interests) {
            categories.put(id);
        }
        try {
            jsonParams.put("interests", categories);
            temp.put("user", jsonParams);

        } catch (JSONException e) {
        }

        return temp.toString();
    }

    /**
     * Left empty because nothing is read back from the response.
     */
    @Override
    protected void parseResponse() throws JSONException, ParseException {
    }

}
