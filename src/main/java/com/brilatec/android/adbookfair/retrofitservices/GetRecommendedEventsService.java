/*
 * Requests the events recommended to the logged-in user and parses them into EventApiV2 objects
 * returned by getEventsResult. getResponseObject wraps the reply as a JSONResponse. parseResponse
 * then converts each element of the data object's events array with JSONParser.parseEvent, keeping
 * the server's order.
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

public class GetRecommendedEventsService extends AbstractService {

    protected ArrayList<EventApiV2> events;

    public GetRecommendedEventsService(Context context) {
        super(context);
    }

    @Override
    protected void getResponseObject(String response) {
        jsonResponse = new JSONResponse(response);
    }

    public void execute() {
        GetEventsInterface service = ServiceGenerator.createService(GetEventsInterface.class, context);
        service.gettrecommendedEvents(loggedInUser).enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONObject data = jsonResponse.getData();
        // events is required: getJSONArray throws JSONException when it is missing, and that
        // propagates out of parseResponse with the events field left as it was.
        JSONArray eventsArray = data.getJSONArray("events");
        // A present but empty array yields an empty list, not null.
        events = new ArrayList<>();
        int eventsNumber = eventsArray.length();
        for (int i = 0; i < eventsNumber; i++) {
            JSONObject eventJSON = eventsArray.getJSONObject(i);
            EventApiV2 event = JSONParser.parseEvent(eventJSON);
            events.add(event);
        }
    }

    public ArrayList<EventApiV2> getEventsResult(){
        return events;
    }
}
