/*
 * Deletes a feed post by its id and reports through fireTaskFinished or parseError. Unlike the
 * comment and discussion deletions, it does not record an ETag.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteFeedService extends AbstractServiceApiV2 {

    private String postId;

    public DeleteFeedService(Context context, String postId) {
        super(context);
        this.postId = postId;
    }

    public void execute() {
        Call<ResponseBody> call = ServiceGeneratorV2.createService(GetEventsInterface.class, context, "")
                .deletePost(postId);

        call.enqueue(callback);

    }

    /**
     * The error check comes first. A non-empty X-Error-Code header or an error body means an
     * error. A 304 code finishes unsuccessfully, other codes go to parseError with the X-Error
     * header, and the return skips the success branch.
     */
    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                if (response.code() == 304)
                    fireTaskFinished(false);
                else
                    parseError(response.headers().get("X-Error"));
                return;
            }
            if (response.isSuccessful()) {
                fireTaskFinished(true);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A timeout only adds a log line before the same unsuccessful finish as any other
            // failure.
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };


}
