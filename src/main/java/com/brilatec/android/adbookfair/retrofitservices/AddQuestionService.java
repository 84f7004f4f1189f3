/*
 * Posts a question body to a discussion given by type and uid through
 * GetEventsInterface.addDiscussion. The raw text of a successful response is kept for getResult. A
 * response with an X-Error-Code header or an error body reports failure, and the X-Error header is
 * toasted unless the code is 304.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddQuestionService extends AbstractServiceApiV2{

    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            // An X-Error-Code header routes even a 2xx response into the error branch.
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                if (response.code() == 304)//not modified
                    fireTaskFinished(false);
                else
                    parseError(response.headers().get("X-Error"));

            } else if (response.isSuccessful()) {

                try {
                    // string() reads and closes the body; when it throws, result keeps its earlier
                    // value and the task still reports true.
                    result = response.body().string();
                } catch (IOException e) {
                }

                fireTaskFinished(true);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Transport failures report false without logging.
            fireTaskFinished(false);
        }
    };
    private String discussionType;
    private String discuessionUid;
    private String questionBody;

    private String result;

    public AddQuestionService(Context context, String discussionType, String discussionUid, String questionBody) {
        super(context);
        this.discussionType = discussionType;
        this.discuessionUid = discussionUid;
        this.questionBody = questionBody;

    }

    public void execute() {

        // Passes an empty string as the ETag argument; eTagName is never used here.
        GetEventsInterface retrofitInterface = ServiceGeneratorV2.createService(GetEventsInterface.class, context, "");

        Call<ResponseBody> call = retrofitInterface.addDiscussion(discussionType, discuessionUid, questionBody);
        call.enqueue(callback);
    }

    /**
     * Null until a successful response body has been read.
     */
    public String getResult() {
        return result;
    }

}
