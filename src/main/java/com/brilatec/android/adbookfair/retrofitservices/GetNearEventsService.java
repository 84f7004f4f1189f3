/*
 * Asks the older API, through ServiceGenerator and AbstractService, for events near a point and
 * parses each one with JSONParser.parseEvent into events.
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

public class GetNearEventsService extends AbstractService {
    double lat;
    double lon;
    protected ArrayList<EventApiV2> events;


    /**
     * The constructor takes longitude first, but the query string puts latitude first: lon -3.7
     * and lat 40.4 are sent as 40.4,-3.7.
     */
    public GetNearEventsService(Context context,double lon, double lat) {
        super(context);
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    protected void getResponseObject(String jsonString) {
        jsonResponse = new JSONResponse(jsonString);
    }

    public void execute() {
        ServiceGenerator.createService(GetEventsInterface.class, context)
                .nearByEvents(lat +","+ lon)
                .enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        // The reply's data object must hold an events array; otherwise getJSONArray throws
        // JSONException before events is reassigned, so the list keeps its earlier value.
        JSONArray eventsArray = jsonResponse.getData().getJSONArray("events");

        events = new ArrayList<>();

        EventApiV2 event;
        int len = eventsArray.length();
        for (int i=0;i<len;i++){

            JSONObject eventObject = eventsArray.getJSONObject(i);
            event = JSONParser.parseEvent(eventObject);
            events.add(event);
        }

    }

    /**
     * Null until a parse has succeeded.
     */
    public ArrayList<EventApiV2> getEventsResult() {
        return events;
    }
}
