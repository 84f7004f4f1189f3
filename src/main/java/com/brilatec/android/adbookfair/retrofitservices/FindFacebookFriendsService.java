/*
 * Requests the logged-in user's Facebook friends from the user-activities API and turns the
 * reply's "reactors" array into User objects. execute() builds the Retrofit interface and enqueues
 * the call with the inherited callback. getResponseObject wraps the raw reply text in a
 * JSONResponse, and parseResponse reads from that wrapper, so it depends on getResponseObject
 * having run first. getUsers returns null until parseResponse has assigned the list.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.JSONParser;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFacebookFriendsService extends AbstractService {

    private ArrayList<User> users;

    public FindFacebookFriendsService(Context context) {
        super(context);
    }


    @Override
    protected void getResponseObject(String response) {
        jsonResponse = new JSONResponse(response);
    }

    public void execute() {
        GetUserActivitiesInterface getReactorsOfLogggedInUser = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        getReactorsOfLogggedInUser.getFacebookFriends(loggedInUser).enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONObject jsonData = jsonResponse.getData();
        // A missing "reactors" key makes getJSONArray throw JSONException out of parseResponse; an
        // empty array gives an empty list.
        JSONArray jsonReactors = jsonData.getJSONArray("reactors");

        // A fresh list on each parse, so a second reply replaces the earlier result instead of
        // adding to it.
        users = new ArrayList<>();
        int jsonRactorsLength = jsonReactors.length();
        for (int i = 0; i < jsonRactorsLength; i++) {
            User user = JSONParser.parseUser(jsonReactors.getJSONObject(i));
            users.add(user);
        }

    }

    public ArrayList<User> getUsers() {
        return users;
    }
}
