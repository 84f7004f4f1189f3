/*
 * Loads the messages of one thread from the messaging service and turns the JSON array reply into
 * Message objects. It plugs into AbstractServiceV2: execute enqueues the inherited callback, and
 * getResponseObject wraps the raw reply as a JSONArrayResponseV2. parseResponse then reads that
 * wrapper to fill messages, which getMessages returns.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.Message;
import com.brilatec.android.adbookfair.io.JSONArrayResponseV2;
import com.brilatec.android.adbookfair.io.MessagesServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.text.ParseException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GetMessagesService extends AbstractServiceV2 {

    String threadId, timestamp;
    /**
     * Fixed at 20 messages per request, and no setter changes it.
     */
    int limit=20;
    ArrayList<Message> messages;

    public GetMessagesService(Context context, String threadId) {
        super(context);
        this.threadId = threadId;
    }

    public GetMessagesService(Context context, String threadId, String timestamp){
        super(context);
        this.threadId = threadId;
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    protected void getResponseObject(String jsonString) {
        jsonResponse = new JSONArrayResponseV2(jsonString);
    }

    public void execute() {

        GetUserActivitiesInterface guai;
        guai = MessagesServiceGenerator.createService(GetUserActivitiesInterface.class, context);

        Call<ResponseBody> call;
        // With a non-empty timestamp, the overload that takes it is used; a null or empty
        // timestamp falls back to the plain request for the thread.
        if (UtilFunctions.stringIsNotEmpty(timestamp)){
            call = guai.getMessages(loggedInUser, threadId, limit,timestamp);
        }else {
            call = guai.getMessages(loggedInUser, threadId, limit);
        }
        call.enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONArray dataArray = jsonResponse.getArrayData();
        messages = new ArrayList<>();
        for (int i = 0,len = dataArray.length(); i< len; i++){
            JSONObject obj = dataArray.getJSONObject(i);

            // getString, getInt and getJSONArray throw JSONException when a key is missing, so id,
            // text, type, readBy, timestamp and senderId are all required, and one bad element
            // fails the whole parse.
            String id = obj.getString("id");
            String text = obj.getString("text");
            int type = obj.getInt("type");

            JSONArray readByArray = obj.getJSONArray("readBy");
            ArrayList<String> readBy = new ArrayList<>();
            for (int j=0;j<readByArray.length();j++){
                readBy.add(readByArray.getString(j));
            }

            // This local variable shadows the timestamp field, so parsing never changes the value
            // that getTimestamp returns.
            String timestamp = obj.getString("timestamp");
            String senderId = obj.getString("senderId");

            JSONObject data = new JSONObject();
            // optJSONObject returns null when "data" is missing; an empty object is used instead.
            data = obj.optJSONObject("data");
            if (data == null) data = new JSONObject();
            JSONObject eventObject = new JSONObject();
            eventObject = data.optJSONObject("event");
            if (eventObject == null) eventObject = new JSONObject();
            // optString yields an empty string for a missing key, so a message with no data or
            // event gets an empty eventName and eventId rather than null.
            String eventName = eventObject.optString("name");
            String eventId = eventObject.optString("id");

            Message message = new Message(id,text,type,timestamp,senderId);
            message.setReadBy(readBy);
            message.setEventId(eventId);
            message.setEventName(eventName);
            // Messages read from the server are flagged as sent.
            message.setSent(true);

            messages.add(message);
        }
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }
}
