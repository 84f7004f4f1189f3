/*
 * Loads a page of questions for an agenda session, sorted by vote count or by creation time, and
 * keeps the page number the server reports. The constructor sets the defaults: votes_count, past
 * and page "1". Setters can change the sort, user, direction, since and page before execute runs.
 * execute chooses between timestamp paging and page-number paging. The callback stores the body
 * and the X-Page header, then finishes with true, or finishes with false on a 304 or a failure.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.Question;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetSessionQuestions extends AbstractServiceApiV2 {

    ArrayList<Question> questions;
    String id, type, sortBy, userId, direction, since, page;
    String DIRECTION_PAST = "past", DIRECTION_FUTURE = "future",
            AGENDA_SESSION = "AgendaSession";
    /**
     * Public so callers can pass one of these to setSortBy; execute compares the current sort with
     * CREATED_AT using equals.
     */
    public static String CREATED_AT = "created_at", VOTE_COUNT = "votes_count";


    public GetSessionQuestions(Context context, String id, String type) {
        super(context);
        this.id = id;
        this.type = type;
        this.sortBy = VOTE_COUNT;
        this.direction = DIRECTION_PAST;
        this.page = "1";
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setSince(String since) {
        this.since = since;
    }

    public void execute() {
        GetEventsInterface service = ServiceGeneratorV2.createService(GetEventsInterface.class, context, "");
        Call<ArrayList<Question>> call;
        // Sorting by creation date pages by timestamp; other sorts page by page number
        if (sortBy.equals(CREATED_AT)) {
            // This call sends since and a null page, while the else branch sends page and a null
            // since. Both branches request 20 questions and send AGENDA_SESSION as the target
            // type.
            call = service.getDiscussions(id, AGENDA_SESSION, sortBy, userId, direction, since, null, 20);
        } else {
            call = service.getDiscussions(id, AGENDA_SESSION, sortBy, userId, direction, null, page, 20);
        }
        call.enqueue(callback);
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }



    Callback<ArrayList<Question>> callback = new Callback<ArrayList<Question>>() {
        @Override
        public void onResponse(Call<ArrayList<Question>> call, Response<ArrayList<Question>> response) {
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                if(response.code() == 304){
                    fireTaskFinished(false);
                }else
                   parseError(response.headers().get("X-Error"));
            } else {
                if (response.isSuccessful()) {
                    // Replaces the previous list, so callers paging through questions must keep
                    // earlier pages themselves.
                    questions = response.body();
                    // If the reply has no X-Page header, page becomes null, and the next
                    // page-number request sends null.
                    page = response.headers().get("X-Page");
                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<ArrayList<Question>> call, Throwable t) {
            fireTaskFinished(false);
        }
    };

    public String getPage(){
        return page;
    }

    /**
     * Overrides the page sent by the next page-number request, including a value earlier set from
     * X-Page.
     */
    public void setPage(String page){
        this.page = page;
    }

}
