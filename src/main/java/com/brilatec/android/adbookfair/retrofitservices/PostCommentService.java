/*
 * Posts a comment with a type, an id and a body through the V2 generator, where Retrofit converts
 * the reply into a FeedComment. Its own typed callback stores the comment on success, treats
 * status 304 as a plain failure, and hands the other error replies to parseError.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.FeedComment;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostCommentService extends AbstractServiceApiV2 {

    /**
     * Set once in the constructor and passed unchanged to createComment.
     */
    private String commentableId;
    private String commentableType;
    private String body;

    /**
     * Null until a successful response.
     */
    private FeedComment comment;

    public PostCommentService(Context context, String commentableType ,String commentableId , String body) {
        super(context);
        this.commentableType = commentableType;
        this.commentableId = commentableId;
        this.body = body;
    }

    public void execute() {
       GetEventsInterface eventsInterface =  ServiceGeneratorV2.createService(GetEventsInterface.class, context,"");
       Call<FeedComment> commentCall =  eventsInterface.createComment(commentableType, commentableId ,body);

        commentCall.enqueue(callback);
    }

    Callback<FeedComment> callback = new Callback<FeedComment>() {
        @Override
        public void onResponse(Call<FeedComment> call, Response<FeedComment> response) {

            // Success needs both an empty X-Error-Code header and no error body; the comment is
            // stored only when the response is also successful.
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    comment = response.body();
                    fireTaskFinished(true);
                }
            } else if(response.code()==304){
                fireTaskFinished(false);
            }
            else{
                // The X-Error header value goes to parseError for every other error reply.
                parseError(response.headers().get("X-Error"));
            }

        }

        /**
         *
         * @param call : retrofit call
         * @param t : holds the failure reason
         */
        @Override
        public void onFailure(Call<FeedComment> call, Throwable t) {
            // A timeout is only logged; every failure reports false.
            if(t instanceof SocketTimeoutException)
            {
                Log.i("SocketTimeoutException" , "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }


    };

    public FeedComment getComment() {
        return comment;
    }
}
