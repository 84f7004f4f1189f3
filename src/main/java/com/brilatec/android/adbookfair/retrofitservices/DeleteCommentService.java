/*
 * Deletes a comment by id and reports through fireTaskFinished or parseError. The ETag header of
 * every response is saved with setEtag before the response is judged.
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

public class DeleteCommentService extends AbstractServiceApiV2 {

    String id;

    public DeleteCommentService(Context context, String id) {
        super(context);
        this.id = id;
    }

    public void execute() {
        ServiceGeneratorV2.createService(GetEventsInterface.class, context, "")
                .deleteComment(id)
                .enqueue(callback);
    }


    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Runs before the error check, so the ETag header is passed to setEtag for error
            // responses too.
            setEtag(response.headers().get("ETag"));
            // A non-empty X-Error-Code or an error body marks an error. A 304 code ends the task
            // unsuccessfully, and other errors go to parseError with the X-Error text.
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
            // A timeout only adds a log line; every failure, timeout or not, ends the task
            // unsuccessfully.
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };


}
