/*
 * Loads events either by search text or by user with paging, then parses data.events into
 * EventApiV2 objects with JSONParser.parseEvent. The constructor decides the request: the query
 * form sets only query, while the user form sets userId and page, and execute() branches on the
 * query. Replies are wrapped as JSON object responses and handled through the inherited callback.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.JSONParser;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventsService extends AbstractService {

    String query;
    protected ArrayList<EventApiV2> events;
    private String userId;
    int page;
    /**
     * Page size sent with every user request; search requests do not send it.
     */
    int perpage=10;

    public GetEventsService(Context context, String query) {
        super(context);
        this.query=query;
    }

    public GetEventsService(Context context, String userId, int page) {
        super(context);
        this.userId=userId;
        this.page=page;

    }
    @Override
    protected void getResponseObject(String responseStr) {
        jsonResponse =new JSONResponse(responseStr);
    }

    public void execute() {
        GetEventsInterface getEventsInterface= ServiceGenerator.createService(GetEventsInterface.class,context);
        (UtilFunctions.stringIsNotEmpty(query)
                ? getEventsInterface.searchEvents(query)
                : getEventsInterface.getUserEvents(userId,page,perpage)).enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONObject jsonObject = jsonResponse.getData();
        JSONArray jsonArray = jsonObject.getJSONArray("events");
        // A new list is made on each parse; it is null until the first reply has been parsed.
        events=new ArrayList<>();

        int count= jsonArray.length();
        for (int i=0;i<count;i++){
            JSONObject object=jsonArray.getJSONObject(i);
            //use JSONParser to parse each event object
            EventApiV2 event= JSONParser.parseEvent(object);
            events.add(event);
        }

    }

    public ArrayList<EventApiV2> getEventsResult() {
        return events;
    }

}
