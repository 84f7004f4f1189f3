/*
 * Lists the logged-in user's message threads, eight per page, optionally narrowed to one
 * recipient. execute picks the request overload from recipientId and uses the public page field.
 * parseResponse turns each array element into a MessageThread and keeps only threads with more
 * than one participant; getThreads returns that list.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.MessageThread;
import com.brilatec.android.adbookfair.io.JSONArrayResponseV2;
import com.brilatec.android.adbookfair.io.MessagesServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.JSONParser;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.text.ParseException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GetMessagesThreadsService extends AbstractServiceV2 {

    String recipientId;
    /**
     * Public and defaulting to 0; callers set it directly before execute to page through results.
     */
    public int page;
    ArrayList<MessageThread> threads;
    public GetMessagesThreadsService(Context context, String recipientId) {
        super(context);
        this.recipientId = recipientId;
    }

    /**
     * Leaves recipientId null, so execute requests threads without a recipient filter.
     */
    public GetMessagesThreadsService(Context context) {
        super(context);
    }

    @Override
    protected void getResponseObject(String jsonString) {
        jsonResponse = new JSONArrayResponseV2(jsonString);
    }

    public void execute() {


        GetUserActivitiesInterface guai;
        guai = MessagesServiceGenerator.createService(GetUserActivitiesInterface.class, context);

        Call<ResponseBody> call;

        // Both overloads pass the fixed page size 8, and the recipient filter is used only when
        // recipientId is non-empty.
        if (UtilFunctions.stringIsNotEmpty(recipientId))
            call = guai.getMessagesThreads(loggedInUser, recipientId, page, 8);
        else
            call = guai.getMessagesThreads(loggedInUser, page, 8);
        call.enqueue(callback);

    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONArray array = jsonResponse.getArrayData();
        threads = new ArrayList<>();

        int len = array.length();
        Log.i("msglen",""+len);
        for (int i = 0; i < len; i++) {
            JSONObject threadObj = array.getJSONObject(i);
            MessageThread messageThread = JSONParser.parseMessageThread(threadObj);
            // Threads with zero or one participant are dropped, so getThreads can hold fewer items
            // than the page returned; for example, 8 parsed threads might leave 6 kept.
            if (messageThread.getParticipants().size() > 1)
            threads.add(messageThread);
        }
    }

    public ArrayList<MessageThread> getThreads() {
        return threads;
    }
}
