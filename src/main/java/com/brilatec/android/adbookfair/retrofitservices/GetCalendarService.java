/*
 * Requests the calendar for one week number and turns the JSON "calendar" array into EventsInDay
 * entries, one per date, each holding that day's EventApiV2 objects. execute enqueues a raw
 * ResponseBody call with the base class callback. getResponseObject stores the body as
 * jsonResponse, and parseResponse reads that object, so the two must run in that order. The filled
 * list is what getEventsInWeek returns.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.Avatar;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.EventsInDay;
import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.ServerDateFormat;

import java.text.ParseException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GetCalendarService extends AbstractService {
    /**
     * Null until parseResponse runs, then one entry per element of "calendar", in server order.
     */
    private ArrayList<EventsInDay> eventsInWeek;
    private int week;

    public GetCalendarService(Context context, int week) {
        super(context);
        this.week = week;
    }

    /**
     * Wraps the raw body string so parseResponse can read its data object.
     */
    protected void getResponseObject(String jsonstring) {
        jsonResponse=new JSONResponse(jsonstring);
    }

    public void execute() {
        GetEventsInterface userActivitiesService = ServiceGenerator.createService(GetEventsInterface.class, context);
        Call<ResponseBody> resCall = userActivitiesService.getCalendar(week);
        resCall.enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONObject data = jsonResponse.getData();
        // getJSONArray throws JSONException when "calendar" is missing, so such a response fails
        // parsing instead of giving an empty week.
        JSONArray eventsInWeekArray = data.getJSONArray("calendar");

        ServerDateFormat serverDateFormat=new ServerDateFormat();

        // Rebuilt on each parse so repeated parses do not accumulate days.
        eventsInWeek = new ArrayList<>();

        for (int i=0;i<eventsInWeekArray.length();i++) {
            JSONObject dayObj = eventsInWeekArray.getJSONObject(i);
            String date = dayObj.getString("date");

            JSONArray eventsInDayArray = dayObj.getJSONArray("events");

            ArrayList<EventApiV2> calendarEvents = new ArrayList<>();

            for (int j = 0; j < eventsInDayArray.length(); j++) {
                JSONObject eventObj=eventsInDayArray.getJSONObject(j);

                // These keys and image.eventImage are read with getString, so any one missing
                // throws JSONException and aborts the whole week.
                String id = eventObj.getString("id");
                String name = eventObj.getString("name");
                String starts_at = eventObj.getString("startDate");
                String ends_at = eventObj.getString("endDate");
                // Unescapes slashes, e.g. "a\/b.png" becomes "a/b.png".
                String cover = eventObj.getString("coverImage").replace("\\/","/");

                JSONObject imageObj=eventObj.getJSONObject("image");
                String avatar = imageObj.getString("eventImage").replace("\\/","/");

                // parsed only to validate the date strings
                serverDateFormat.parse(starts_at);
                // A date ServerDateFormat cannot read throws ParseException out of parseResponse;
                // the raw strings, not parsed dates, are what get stored.
                serverDateFormat.parse(ends_at);

                // Location is optional; a missing one is read as an empty object.
                JSONObject locationObj = eventObj.optJSONObject("location");
                if (locationObj == null) locationObj = new JSONObject();
                String address = locationObj.optString("address");
                // optDouble gives NaN for a missing lat or long, so an event without a location
                // has NaN coordinates and an empty address.
                double latitude = locationObj.optDouble("lat");
                double longitude = locationObj.optDouble("long");

                EventApiV2 event = new EventApiV2();
                event.setId(id);
                event.setName(name);
                event.setStarts_at(starts_at);
                event.setEnds_at(ends_at);
                event.setAvatar(new Avatar(avatar));
                event.setCover(new Avatar(cover));
                event.setAddress(address);
                event.setLatitude(latitude);
                event.setLongitude(longitude);

                calendarEvents.add(event);
            }

            // A day whose events array is empty still gets an entry, holding an empty list.
            EventsInDay eventsInDay = new EventsInDay(date, calendarEvents);
            eventsInWeek.add(eventsInDay);
        }
    }

    public ArrayList<EventsInDay> getEventsInWeek() {
        return eventsInWeek;
    }

}
