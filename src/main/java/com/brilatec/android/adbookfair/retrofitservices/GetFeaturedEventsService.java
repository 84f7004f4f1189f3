/*
 * Fetches the featured events and builds a reduced EventApiV2 for each, holding only id, name,
 * address, start and end dates, avatar and cover. execute() enqueues the request with the
 * inherited callback, and getResponseObject wraps the reply as a JSON object response.
 * parseResponse reads the entries one by one into the events list.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.Avatar;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.ServerDateFormat;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFeaturedEventsService extends AbstractService {

    ArrayList<EventApiV2> events;

    public GetFeaturedEventsService(Context context) {
        super(context);
    }

    @Override
    protected void getResponseObject(String responseStr) {
        jsonResponse =new JSONResponse(responseStr);
    }

    public void execute() {
        GetEventsInterface getEventsInterface= ServiceGenerator.createService(GetEventsInterface.class,context);
        getEventsInterface.getfeaturedEvents().enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONObject jsonObject = jsonResponse.getData();
        // The reply may carry the list under "featured" or under "events"; optJSONArray returns
        // null for a missing key, which lets the second name be tried.
        JSONArray arrayFeatured = jsonObject.optJSONArray("featured");
        if(arrayFeatured==null)
            arrayFeatured=jsonObject.optJSONArray("events");
        events=new ArrayList<>();

        JSONObject eventJson;
        int count= arrayFeatured.length();
        for (int i=0;i<count;i++){
            eventJson=arrayFeatured.getJSONObject(i);
            // Each of these keys is required; getString throws JSONException when one is missing,
            // and the whole list is abandoned.
            String eventId=eventJson.getString("eventId");
            Log.i("eventid featured",eventId);
            String eventName=eventJson.getString("name");
            String eventAddress=eventJson.getString("address");
            String startsAt=eventJson.getString("startDate");
            String endsAt=eventJson.getString("endDate");

            // parsed only to validate the dates; throws ParseException on bad input
            ServerDateFormat sdf=new ServerDateFormat();
            sdf.parse(startsAt);
            sdf.parse(endsAt);

            // The avatar comes from the eventImage field of the nested image object.
            String eventAvatarUrl=eventJson.getJSONObject("image").getString("eventImage");
            // Turns each escaped "\/" into "/"; for example, a\/b.png becomes a/b.png.
            eventAvatarUrl=eventAvatarUrl.replace("\\/","/");
            String coverUrl=eventJson.getString("coverImage");
            coverUrl=coverUrl.replace("\\/","/");

            EventApiV2 event=new EventApiV2();
            event.setId(eventId);
            event.setName(eventName);
            event.setAddress(eventAddress);
            event.setCover(new Avatar(coverUrl));
            event.setAvatar(new Avatar(eventAvatarUrl));
            // The original date strings are stored, not the values parsed above.
            event.setStarts_at(startsAt);
            event.setEnds_at(endsAt);
            events.add(event);
        }

    }

    public ArrayList<EventApiV2> getEventsResult() {
        return events;
    }

}
