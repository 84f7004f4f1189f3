/*
 * Fetches the events happening now for the logged-in user and parses them into EventApiV2 objects.
 * execute() enqueues the request with the inherited callback, and getResponseObject wraps the
 * reply as a JSON object response. parseResponse converts each entry of data.events through
 * JSONParser.parseEvent.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.JSONParser;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventsHappeningService extends AbstractService {

    protected ArrayList<EventApiV2> events;

    public GetEventsHappeningService(Context context) {
        super(context);
    }

    @Override
    protected void getResponseObject(String responseStr) {
        jsonResponse =new JSONResponse(responseStr);
    }

    public void execute() {
        GetEventsInterface getEventsInterface= ServiceGenerator.createService(GetEventsInterface.class,context);
        getEventsInterface.happeningnowEvents(loggedInUser).enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONObject jsonObject = jsonResponse.getData();
        // A missing or non-array "events" key throws JSONException, and no list is built.
        JSONArray jsonArray = jsonObject.getJSONArray("events");
        // Replaced on each parse, so getEventsResult is null until a reply has been parsed.
        events=new ArrayList<>();

        int count= jsonArray.length();
        for (int i=0;i<count;i++){
            JSONObject object=jsonArray.getJSONObject(i);
            //use JSONParser to parse each event object
            EventApiV2 event= JSONParser.parseEvent(object);
            events.add(event);
        }

    }

    /**
     * Returns the list itself, so callers share it with the service.
     */
    public ArrayList<EventApiV2> getEventsResult() {
        return events;
    }

}
