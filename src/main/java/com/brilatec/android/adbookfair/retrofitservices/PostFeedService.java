/*
 * Sends a new feed post for the item given by postableType and postableId, and keeps the FeedPost
 * the server returns. The post is plain text, or a poll with options and a description when built
 * through the second constructor. Callers build the service, may call setImage and setSocial, then
 * call execute, and read getPost once completion is signalled with true. Each response's ETag
 * header is saved, so a later execute on the same instance sends it back through getEtag.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostFeedService extends AbstractServiceApiV2 {
    FeedPost post;
    String postableId;
    String postableType;
    String type;
    String body;
    String image;
    ArrayList<String> options;
    String pollDescription;
    int social;

    Callback<FeedPost> callback = new Callback<FeedPost>() {
        @Override
        public void onResponse(Call<FeedPost> call, Response<FeedPost> response) {
            // The ETag is stored before any status check, so error and 304 responses also replace
            // the value the next execute will send.
            setEtag(response.headers().get("ETag"));
            // Success needs all three: no X-Error-Code header, no error body and a 2xx code.
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    post = response.body();
                    fireTaskFinished(true);
                }
            } else {
                // Retrofit treats 304 Not Modified as unsuccessful with an error body, so it
                // reaches this branch and ends the task with false instead of going to parseError.
                if (response.code() == 304) {
                    fireTaskFinished(false);

                } else {
                    parseError(response.headers().get("X-Error"));
                }
            }
        }

        @Override
        public void onFailure(Call<FeedPost> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    public PostFeedService(Context context, String postableType, String postableId, String type, String body) {
        super(context);
        this.postableType = postableType;
        this.postableId = postableId;
        this.type = type;
        this.body = body;
    }

    /**
     * Poll variant. With the five-argument constructor, options and pollDescription stay null and
     * are passed to createPost as null.
     */
    public PostFeedService(Context context, String postableType, String postableId, String type, String body, ArrayList<String> options, String pollDescription) {
        super(context);
        this.postableType = postableType;
        this.postableId = postableId;
        this.type = type;
        this.body = body;
        this.options = options;
        this.pollDescription = pollDescription;
    }

    /**
     * If this is never called, social stays 0 when execute sends it. The same holds for image in
     * setImage: it stays null.
     */
    public void setSocial(int social) {
        this.social = social;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void execute() {
        GetEventsInterface gei = ServiceGeneratorV2.createService(GetEventsInterface.class, context,getEtag());
        Call<FeedPost> call = gei.createPost(postableType, postableId, type, body, image,options,pollDescription, social);
        call.enqueue(callback);
    }

    public FeedPost getPost() {
        return post;
    }
}
