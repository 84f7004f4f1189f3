/*
 * Sends one reaction, given as the unicode string, on the post with postId. It keeps the updated
 * FeedPost the server returns, readable through getPost after completion is signalled with true. A
 * 304 response ends with false and other error responses go to parseError. A network failure,
 * including a socket timeout that is only logged, also ends with false.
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

public class ReactOnPostService extends AbstractServiceApiV2 {

    private String postId, unicode;
    private FeedPost post;
    public ReactOnPostService(Context context, String postId, String unicode) {
        super(context);
        this.postId = postId;
        this.unicode = unicode;
    }

    Callback<FeedPost> callback = new Callback<FeedPost>() {
        @Override
        public void onResponse(Call<FeedPost> call, Response<FeedPost> response) {
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    // getPost returns null until this line has run.
                    post = response.body();
                    fireTaskFinished(true);
                }
            } else {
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

    public void execute() {
        // Unlike the post-creating service, no saved ETag is passed here: the third argument is
        // always an empty string.
        GetEventsInterface gei = ServiceGeneratorV2.createService(GetEventsInterface.class, context,"");
        Call<FeedPost> call = gei.reactOnPost(postId, unicode);
        call.enqueue(callback);
    }

    public FeedPost getPost(){
        return post;
    }
}
