/*
 * Fetches the logged-in user's interests through the JSON-based service and exposes them as a list
 * of strings. execute() sends the request for the inherited loggedInUser, and parseResponse reads
 * the interests array from the user object in the response data.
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

public class GetUserInterestsService extends AbstractService {
    private ArrayList<String> interests;
    @Override
    protected void getResponseObject(String json) {
        jsonResponse=new JSONResponse(json);

    }

    public GetUserInterestsService(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        GetUserActivitiesInterface requestInterface = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);

        requestInterface.getInterests(loggedInUser).enqueue(callback);

    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        // getJSONObject and getJSONArray throw JSONException if user or interests is missing, and
        // interests is then left as it was.
        JSONArray response=jsonResponse.getData().getJSONObject("user").getJSONArray("interests");
        interests=new ArrayList<String>();
        int length=response.length();
        for (int i = 0; i < length; i++) {
            // Each element is cast to String, so a non-string element throws ClassCastException.
            String obj = (String) response.get(i);
            interests.add(obj);
        }

    }

    public ArrayList<String> getInterests() {
        return interests;
    }
}
