/*
 * Pages through the comments of a post, 20 per request, either from the start or relative to a
 * "since" cursor in a given direction. The callback handles errors like the other V2 services,
 * reads the overall count from the X-Total header and keeps the body list. getComments and
 * getTotal reflect the last successful response.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.FeedComment;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetCommentsService extends AbstractServiceApiV2 {
    private ArrayList<FeedComment> comments;
    private String postId, since;
    private String direction;
    int total;
    /**
     * One page size serves both request shapes.
     */
    int perPage = 20;

    public GetCommentsService(Context context, String postId, String since, String direction) {
        super(context);
        this.postId = postId;
        this.since = since;
        this.direction = direction;
    }


    Callback<ArrayList<FeedComment>> callback = new Callback<ArrayList<FeedComment>>() {
        @Override
        public void onResponse(Call<ArrayList<FeedComment>> call, Response<ArrayList<FeedComment>> response) {

            // An error header or an error body ends the call here; a 304 becomes a false finish
            // without parseError.
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                //the response has error
                if (response.code() != 304) {
                    parseError(response.headers().get("X-Error"));
                } else {
                    fireTaskFinished(false);
                }
                return;
            }

            if (response.isSuccessful()) {

                // The server's overall count, which can be larger than the page, e.g. a header of
                // 45 with 20 comments in the body.
                total = Integer.parseInt(response.headers().get("X-Total"));
                comments = response.body();

                fireTaskFinished(true);

            }
        }


        @Override
        public void onFailure(Call<ArrayList<FeedComment>> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    public void execute() {
        // No eTag name is set and no stored ETag is read before creating this client.
        GetEventsInterface getUserActivitiesService = ServiceGeneratorV2.createService(GetEventsInterface.class, context, "");
        Call<ArrayList<FeedComment>> call;


        // Without a cursor the first page is fetched; otherwise since and direction are sent
        // together.
        if (UtilFunctions.stringIsEmpty(since)) {
            call = getUserActivitiesService.getPostComments(postId, perPage);
        } else {
            call = getUserActivitiesService.getPostComments(postId, since, direction, perPage);
        }

        call.enqueue(callback);
    }


    public ArrayList<FeedComment> getComments() {
        return comments;

    }

    public int getTotal() {
        return total;
    }
}
