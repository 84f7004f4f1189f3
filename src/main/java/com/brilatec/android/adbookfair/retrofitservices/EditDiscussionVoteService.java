/*
 * Sends a vote value for a discussion id and keeps the Question the server returns. execute names
 * the ETag slot after the discussion, then passes getEtag() to createService. onResponse saves the
 * response's ETag header through setEtag before judging the response. Errors go to parseError, a
 * 304 finishes unsuccessfully, and a success stores the body for getQuestion.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.Question;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditDiscussionVoteService extends AbstractServiceApiV2 {

    Question question;
    private int value;
    private String id;
    private String result;

    public EditDiscussionVoteService(Context context, String id, int value) {
        super(context);
        this.id = id;
        this.value = value;
    }

    public void execute() {
        // Gives each discussion its own ETag name. For example, id "12" becomes
        // "12/editdiscussionvote". It has to run before getEtag() below.
        seteTagName(id + "/editdiscussionvote");
        ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag())
                .editDiscussionVote(id, value)
                .enqueue(callback);

    }


    Callback<Question> callback = new Callback<Question>() {
        @Override
        public void onResponse(Call<Question> call, Response<Question> response) {
            setEtag(response.headers().get("ETag"));
            // A non-empty X-Error-Code or an error body counts as an error. A 304 code ends
            // unsuccessfully, and any other error goes to parseError with the X-Error header.
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                if (response.code() == 304)
                    fireTaskFinished(false);
                else
                    parseError(response.headers().get("X-Error"));
                return;
            }
            if (response.isSuccessful()) {
                // The body arrives already converted to a Question by the call's converter.
                question = response.body();
                fireTaskFinished(true);
            }
        }

        @Override
        public void onFailure(Call<Question> call, Throwable t) {
            fireTaskFinished(false);
        }
    };

    public String getResult() {
        return result;
    }

    /**
     * Null until a successful response has stored the returned Question.
     */
    public Question getQuestion() {
        return question;
    }
}
