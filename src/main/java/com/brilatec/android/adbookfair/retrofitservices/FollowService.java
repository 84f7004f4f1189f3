/*
 * Sends a follow request for the logged-in user, aimed at either one user id or a comma-joined
 * list of ids. Each constructor fills only one of the two target fields, and execute() sends the
 * joined list when it is non-empty, otherwise the single user. The reply is wrapped as a
 * JSONResponse, but parseResponse reads nothing from it.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.text.ParseException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;

public class FollowService extends AbstractService {
    /**
     * Starts empty so execute() can tell whether the list constructor supplied any ids.
     */
    String follow = "";
    String followUser;
    public FollowService(Context context, String user) {
        super(context);
        followUser = user;
    }

    public FollowService(Context context, ArrayList<String> users) {
        super(context);
        // Adds a comma after every id but the last, e.g. ["a", "b", "c"] becomes "a,b,c".
        int size = users.size();
        for (int i = 0; i < size; i++) {
            if(i == size-1){
                follow += users.get(i);
            } else {
                follow += users.get(i) + ",";
            }
        }
    }

    @Override
    protected void getResponseObject(String response) {
        jsonResponse = new JSONResponse(response);
    }


    public void execute() {
        GetUserActivitiesInterface follower = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        Call<ResponseBody> call;
        // A non-empty joined list takes priority; otherwise the single id from the other
        // constructor is sent.
        if(UtilFunctions.stringIsNotEmpty(follow)) {
            call = follower.follow(loggedInUser, follow);
        } else {
            call = follower.follow(loggedInUser, followUser);
        }
        call.enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {

    }
}
