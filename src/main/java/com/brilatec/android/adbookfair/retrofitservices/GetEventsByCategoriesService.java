/*
 * Loads the events of one category. execute() sends the category request with the inherited
 * callback, and getResponseObject wraps the reply as a JSON object response. parseResponse then
 * reads its data object into a list of EventApiV2 through JSONParser.parseEvent.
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

public class GetEventsByCategoriesService extends AbstractService {

    protected ArrayList<EventApiV2> events;
    String categoryId;
    /**
     * Read from the reply's data with optBoolean, so a missing key gives false.
     */
    boolean IPUsed;

    public GetEventsByCategoriesService(Context context,String categoryId) {
        super(context);
        this.categoryId=categoryId;
    }

    @Override
    protected void getResponseObject(String responseStr) {
        jsonResponse =new JSONResponse(responseStr);
    }

    public void execute() {
        GetEventsInterface getEventsInterface= ServiceGenerator.createService(GetEventsInterface.class,context);
        getEventsInterface.getCategoryEvents(categoryId).enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONObject dataJson = jsonResponse.getData();
        IPUsed=dataJson.optBoolean("IPUsed");
        // getJSONArray throws JSONException when "events" is absent or is not an array, so such a
        // reply produces no list.
        JSONArray jsonArray = dataJson.getJSONArray("events");
        // Recreated on each parse; getEventsResult returns null before the first parsed reply.
        events=new ArrayList<>();

        int count= jsonArray.length();
        for (int i=0;i<count;i++){
            JSONObject jsonObject=jsonArray.getJSONObject(i);
            //use JSONParser to parse each event object
            EventApiV2 event= JSONParser.parseEvent(jsonObject);
            events.add(event);
        }
    }

    public ArrayList<EventApiV2> getEventsResult() {
        return events;
    }

}
