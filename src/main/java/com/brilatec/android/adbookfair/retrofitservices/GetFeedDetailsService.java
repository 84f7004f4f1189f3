/*
 * Fetches one feed post by its id and keeps it for the caller. execute sends the request through a
 * service from ServiceGeneratorV2, built with an empty ETag string. The callback stores the body
 * in post and reports through fireTaskFinished, so getPost has a value only after a true result.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetFeedDetailsService extends AbstractServiceApiV2{

    String id;
    String type;
    FeedPost post;

    public GetFeedDetailsService(Context context, String id) {
        super(context);
        this.id = id;
    }

    Callback<FeedPost> callback = new Callback<FeedPost>() {
        @Override
        public void onResponse(Call<FeedPost> call, Response<FeedPost> response) {


            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody()==null) {

                if (response.isSuccessful()) {
                    post = response.body();
                    fireTaskFinished(true);
                }
            } else {
                // Retrofit treats codes outside 200-299 as unsuccessful and gives them an
                // errorBody, so a 304 reply arrives in this branch. A 304 reports false without
                // calling parseError, and every other error hands the X-Error header to
                // parseError.
                if (response.code()== 304)
                    fireTaskFinished(false);
                else
                    parseError(response.headers().get("X-Error"));
            }
        }

        @Override
        public void onFailure(Call<FeedPost> call, Throwable t) {
            if (t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    public void execute() {
        ServiceGeneratorV2.createService(GetEventsInterface.class, context, "")
                .getPost(id)
                .enqueue(callback);
    }

    public FeedPost getPost() {
        return post;
    }
}
