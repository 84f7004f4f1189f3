/*
 * Casts a vote for one option of a poll through the V2 API and keeps the FeedPost the server
 * returns, converted by Retrofit. The callback follows the common V2 pattern. Error markers lead
 * to failure for 304 and to parseError otherwise. Success stores the post and reports true, and
 * transport failures report false after timeouts are logged.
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

public class VoteOnPollService extends AbstractServiceApiV2 {
    FeedPost post;
    String pollid;
    String pollOptionId;

    public VoteOnPollService(Context context, String pollid, String pollOptionId) {
        super(context);
        this.pollid = pollid;
        this.pollOptionId = pollOptionId;
    }

    public void execute() {
        Call<FeedPost> call = ServiceGeneratorV2.createService(GetEventsInterface.class, context, "").voteOnPost(pollid, pollOptionId);
        call.enqueue(callback);

    }

    Callback<FeedPost> callback = new Callback<FeedPost>() {
        @Override
        public void onResponse(Call<FeedPost> call, Response<FeedPost> response) {
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code"))
                    || response.errorBody() != null) {
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            } else {
                if (response.isSuccessful()) {
                    // A successful response with an empty body stores null yet still reports
                    // success, so getPost can return null after a true finish.
                    post = response.body();
                    fireTaskFinished(true);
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


    /**
     * Null until a successful response arrives; running execute again on the same instance
     * replaces it.
     */
    public FeedPost getPost() {
        return post;
    }
}
