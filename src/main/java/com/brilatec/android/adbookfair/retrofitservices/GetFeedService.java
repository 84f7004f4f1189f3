/*
 * Loads a page of feed posts filtered by postable type and id, a list of post types, a since
 * marker and a direction. The optional settings imageOnly and userId must be set before execute,
 * which sends them along with a fixed page size of 20. The callback stores the list in posts and
 * reports through fireTaskFinished, after which getPosts returns it.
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

public class GetFeedService extends AbstractServiceApiV2{

    String userId;
    String postableType;
    String postableId;
    ArrayList<String> type;
    String since;
    String direction;
    /**
     * Defaults to false and is sent unchanged as the imageOnly argument; call setImageOnly before
     * execute to change it.
     */
    boolean imageOnly;
    int page;
    /**
     * Sent as the page size on every request, and no setter exists, so each call asks for 20
     * posts.
     */
    int perPage = 20;

    ArrayList<FeedPost> posts;


    public GetFeedService(Context context, String postableType, String postableId, ArrayList<String> type, String since, String direction) {
        super(context);
        this.postableType = postableType;
        this.postableId = postableId;
        this.type = type;
        this.since = since;
        this.direction = direction;
    }

    public void setImageOnly(boolean imageOnly) {
        this.imageOnly = imageOnly;
    }

    /**
     * Optional; if it is never set, null is passed as the userId argument of getPosts.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    Callback<ArrayList<FeedPost>> callback = new Callback<ArrayList<FeedPost>>() {
        @Override
        public void onResponse(Call<ArrayList<FeedPost>> call, Response<ArrayList<FeedPost>> response) {


                // Unlike the detail service, a non-304 error here does not call parseError;
                // listeners get fireTaskFinished(false) in that case.
                if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody()==null) {

                    if (response.isSuccessful()) {
                        posts = response.body();
                        fireTaskFinished(true);
                    }
                } else {
                    fireTaskFinished(false);
                }
            }

        @Override
        public void onFailure(Call<ArrayList<FeedPost>> call, Throwable t) {
            // A timeout is only logged; every failure, timeout or not, ends with
            // fireTaskFinished(false) and leaves posts unchanged.
            if (t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    public void execute() {
        ServiceGeneratorV2.createService(GetEventsInterface.class, context, "")
                .getPosts(postableType, postableId, type, since, direction, imageOnly, perPage, userId)
                .enqueue(callback);
    }

    public ArrayList<FeedPost> getPosts() {
        return posts;
    }
}
