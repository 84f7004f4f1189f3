/*
 * Fetches a list of users in one of three modes: a search by query, a user's followers, or the
 * users they follow. The two constructors choose the mode, execute picks the matching request, and
 * parseResponse turns each entry of the response into a User through JSONParser.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.JSONParser;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.text.ParseException;
import java.util.ArrayList;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class GetUsersService extends AbstractService{

    private String userId;
    private ArrayList<User> users;
    /**
     * Set only by the three-argument constructor; execute compares it to "followers".
     */
    String caller;
    /**
     * Set only by the two-argument constructor; a non-empty value makes execute search.
     */
    String query;

    public GetUsersService(Context context, String userId, String caller) {
        super(context);
        this.caller = caller;
        this.userId = userId;
    }

    @Override
    protected void getResponseObject(String string) {
        jsonResponse = new JSONResponse(string);
    }

    public GetUsersService(Context context, String query) {
        super(context);
        this.query = query;
    }

    public void execute() {
        GetUserActivitiesInterface getProfileInterface = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        Call<ResponseBody> call;
        // A non-empty query takes precedence over caller; otherwise "followers" in any letter case
        // fetches followers, and any other caller value fetches the following list.
        if(UtilFunctions.stringIsNotEmpty(query))
            call = getProfileInterface.searchUsers(query);
        else
            if(caller.equalsIgnoreCase("followers"))
                call = getProfileInterface.getUserFollowers(userId);
            else
                call = getProfileInterface.getUserFollowing(userId);
        call.enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {

        JSONObject data = jsonResponse.getData();
        // All three modes read the same "reactors" array from the data object.
        JSONArray array = data.getJSONArray("reactors");

        // Rebuilt on each parse; an empty array gives an empty list.
        users = new ArrayList<>();
        for (int i = 0 ; i < array.length() ; i++)
        {
            JSONObject userJo = array.getJSONObject(i);
            User user = JSONParser.parseUser(userJo);

            users.add(user);
        }

    }

    public ArrayList<User> getUsers() {
        return users;
    }
}
