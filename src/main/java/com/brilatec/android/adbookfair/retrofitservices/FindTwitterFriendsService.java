/*
 * Requests the logged-in user's Twitter friends and converts the reply's "reactors" array into a
 * list of User objects. execute() creates the interface and enqueues the call on the inherited
 * callback. The raw reply is first wrapped by getResponseObject; parseResponse then reads its data
 * object. Until parsing finishes, getUsers returns null.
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

public class FindTwitterFriendsService extends AbstractService {

    public FindTwitterFriendsService(Context context) {
        super(context);
    }

    private ArrayList<User> users;


    @Override
    protected void getResponseObject(String response) {
        jsonResponse = new JSONResponse(response);
    }

    public void execute() {
        GetUserActivitiesInterface getReactorsOfLogggedInUser = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        getReactorsOfLogggedInUser.getTwitterFriends(loggedInUser).enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONObject jsonData = jsonResponse.getData();
        // getJSONArray throws JSONException if "reactors" is absent, and that exception leaves
        // parseResponse.
        JSONArray jsonReactors = jsonData.getJSONArray("reactors");
        // Rebuilt on each parse; each element goes through JSONParser.parseUser, and any element
        // that is not a JSON object throws JSONException.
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
