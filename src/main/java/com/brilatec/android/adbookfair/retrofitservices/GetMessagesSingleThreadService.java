/*
 * Fetches one message thread by id for the logged-in user and parses it with
 * JSONParser.parseMessageThread. getResponseObject wraps the reply as a single-object
 * JSONResponseV2, and parseResponse reads that wrapper's getData. getThread returns null until a
 * parse has run.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.MessageThread;
import com.brilatec.android.adbookfair.io.JSONResponseV2;
import com.brilatec.android.adbookfair.io.MessagesServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.JSONParser;

import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;

public class GetMessagesSingleThreadService extends AbstractServiceV2 {

    String threadId;
    MessageThread thread;

    public GetMessagesSingleThreadService(Context context, String threadId) {
        super(context);
        this.threadId = threadId;
    }

    @Override
    protected void getResponseObject(String jsonString) {
        jsonResponse = new JSONResponseV2(jsonString);
    }

    public void execute() {

        GetUserActivitiesInterface guai;
        guai = MessagesServiceGenerator.createService(GetUserActivitiesInterface.class, context);

        Call<ResponseBody> call;

        // loggedInUser is not set in this class; it is sent alongside threadId.
        call = guai.getMessagesThread(loggedInUser, threadId);
        call.enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        // Relies on getResponseObject having already set jsonResponse, since getData is read from
        // it here.
        thread = JSONParser.parseMessageThread(jsonResponse.getData());
    }

    public MessageThread getThread() {
        return thread;
    }
}
