/*
 * Asks the server to end the logged-in user's follow of the user whose id is given to the
 * constructor. The reply is wrapped in a JSONResponse, and parseResponse reads nothing from it.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;

import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;

public class UnFollowService extends AbstractService {

    String followUser;

    public UnFollowService(Context context,String followedId) {
        super(context);
        this.followUser = followedId;
    }

    @Override
    protected void getResponseObject(String response) {
        jsonResponse = new JSONResponse(response);
    }

    public void execute() {
        // loggedInUser is inherited from AbstractService and goes first; the followed id is the
        // second argument.
        Call<ResponseBody> call = ServiceGenerator.createService(GetUserActivitiesInterface.class,context).unfollow(loggedInUser,followUser);
        call.enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException  {

    }
}
