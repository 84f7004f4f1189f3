/*
 * Asks the server to open a message thread whose only listed participant is the recipient id given
 * to the constructor, and keeps the resulting thread for the caller. execute builds the JSON body
 * with addParamsRestClient and enqueues the call for the logged-in user with the inherited
 * callback. getResponseObject wraps the raw response text in a JSONResponseV2. parseResponse turns
 * that response's data into the MessageThread that getThread returns, so getThread gives null
 * until parseResponse has run.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.MessageThread;
import com.brilatec.android.adbookfair.io.JSONResponseV2;
import com.brilatec.android.adbookfair.io.MessagesServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.JSONParser;

import java.text.ParseException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class CreateMessagesThreadsService extends AbstractServiceV2 {

    MessageThread thread;
    String recipientId;

    public CreateMessagesThreadsService(Context context, String id) {
        super(context);
        recipientId = id;
    }

    @Override
    protected void getResponseObject(String result) {
        jsonResponse = new JSONResponseV2(result);
    }

    public void execute() {
        MessagesServiceGenerator.createService(GetUserActivitiesInterface.class, context)
                .createThread(loggedInUser, addParamsRestClient())
                .enqueue(callback);
    }

    /**
     * Builds a one-element participants array. For example, recipientId "42" yields
     * {"participants":["42"]}. A JSONException is only printed, and the body is sent either way.
     */
    protected RequestBody addParamsRestClient() {
        JSONObject jsonParams = new JSONObject();
        JSONArray recipient = new JSONArray();
        recipient.put(recipientId);

        try {
            jsonParams.put("participants", recipient);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RequestBody.create(MediaType.parse("application/json"), jsonParams.toString());
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        thread = JSONParser.parseMessageThread(jsonResponse.getData());

    }

    /**
     * A Retrofit 1 TypedString whose mimeType reports application/json instead of the TypedString
     * default.
     */
    public class TypedJsonString extends TypedString {

        public TypedJsonString(String body) {
            super(body);
        }

        @Override
        public String mimeType() {
            return "application/json";
        }

    }

    /**
     * Stays null until parseResponse has stored a parsed thread.
     */
    public MessageThread getThread(){
        return thread;
    }
}
