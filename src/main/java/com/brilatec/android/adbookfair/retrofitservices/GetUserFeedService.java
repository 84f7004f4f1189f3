/*
 * Loads a page of a user's activity feed through the JSON-based service and turns each entry into
 * a follow feed or an event feed object. execute() sends either the first-page request or, when a
 * direction is given, a request anchored at the caller's since ids, and both ask for 8 entries.
 * parseResponse reads the jsonResponse that getResponseObject builds, fills userFeeds and records
 * the id of the last entry it handled, which getSinceActivityId exposes.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.EventFeed;
import com.brilatec.android.adbookfair.data.FollowFeed;
import com.brilatec.android.adbookfair.data.HomeFeeds;
import com.brilatec.android.adbookfair.data.NewsFeedType;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.JSONParser;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserFeedService extends AbstractService {
    //region objects
    ArrayList<HomeFeeds> userFeeds;
    //endregion


    //region variables
    String sinceActivityId = "";
    String sinceEventId = "";
    /**
     * direction and the two query ids are set only by the five-argument constructor; with the
     * two-argument constructor direction stays null and execute() sends the first-page request.
     */
    String userId,direction,querysinceActivityId,querysinceEventId;

    @Override
    protected void getResponseObject(String json) {
        // Wraps the raw body; parseResponse reads its data object.
        jsonResponse = new JSONResponse(json);

    }

    public GetUserFeedService(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    public GetUserFeedService(Context context, String userId, String direction, String querysinceActivityId, String querysinceEventId) {
        super(context);
        this.direction = direction;
        this.querysinceActivityId = querysinceActivityId;
        this.querysinceEventId = querysinceEventId;
        this.userId = userId;

    }
// endregion

    public String getSinceActivityId() {
        return sinceActivityId;
    }

    public String getSinceEventId() {
        return sinceEventId;
    }

    //region Http Methods

    @Override
    public void execute() {
        // A non-empty direction selects the overload that carries the since ids; otherwise only
        // the user id is sent. Both ask for 8 entries.
        GetUserActivitiesInterface requestInterface = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        (UtilFunctions.stringIsNotEmpty(direction)
                ? requestInterface.getuserFeed(userId,direction,querysinceActivityId,querysinceEventId,8)
                : requestInterface.getuserFeed(userId,8)).enqueue(callback);
    }

    //endregion

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        // optJSONArray returns null for a missing or non-array feed; userFeeds is then not
        // assigned and keeps its earlier value, which is null on a fresh instance.
        JSONArray feeds = jsonResponse.getData().optJSONArray("feed");

        if (feeds != null) {
            // A new list is created on each parse, so feeds from an earlier response are dropped.
            userFeeds = new ArrayList<HomeFeeds>();
            // The loop parses every feed entry, including the last.
            int length = feeds.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = feeds.getJSONObject(i);
                // getString throws JSONException when type is missing, which stops the whole
                // parse; the same holds for user, id, createdAt and the arrays read below.
                String type = jsonObject.getString("type");
                // RecommendedEvent entries, and any type not matched below, are skipped without
                // touching sinceActivityId. Example: FollowUser id a1, RecommendedEvent id r1,
                // AttendEvent id a2 yields two feeds and sinceActivityId a2.
                if(!type.equalsIgnoreCase("RecommendedEvent")) {
                    if (type.equalsIgnoreCase("FollowUser")) {
                        User user = JSONParser.parseUser(jsonObject.getJSONObject("user"));
                        String id = jsonObject.getString("id");
                        String eventDate = jsonObject.getString("createdAt");
                        // Every followed user in the follow array is parsed into the FollowFeed's
                        // list.
                        JSONArray followArray = jsonObject.getJSONArray("follow");
                        ArrayList<User> follows = new ArrayList<User>();
                        int followlength = followArray.length();
                        for (int j = 0; j < followlength; j++) {
                            JSONObject userJsonObject = followArray.getJSONObject(j);
                            follows.add(JSONParser.parseUser(userJsonObject));
                        }
                        // Each handled entry overwrites sinceActivityId, so after the loop it
                        // holds the id of the last one handled.
                        sinceActivityId = id;
                        FollowFeed feedObject = new FollowFeed(id, user, NewsFeedType.FOLLOW_USER, follows, eventDate);
                        userFeeds.add(feedObject);
                    } else if (type.equalsIgnoreCase("AttendEvent")) {
                        User user = JSONParser.parseUser(jsonObject.getJSONObject("user"));
                        String id = jsonObject.getString("id");
                        String eventdate = jsonObject.getString("createdAt");
                        sinceActivityId = id;
                        EventApiV2 event = JSONParser.parseEvent(jsonObject.getJSONObject("event"));

                        // optString yields an empty string when text is absent, whereas the
                        // required fields throw.
                        String text = jsonObject.optString("text");
                        EventFeed feedObject = new EventFeed(id, user, NewsFeedType.ATTEND_EVENT, event, text, eventdate);
                        userFeeds.add(feedObject);
                    } else if (type.equalsIgnoreCase("ShareEvent")) {
                        User user = JSONParser.parseUser(jsonObject.getJSONObject("user"));
                        String id = jsonObject.getString("id");
                        String eventdate = jsonObject.getString("createdAt");
                        sinceActivityId = id;
                        EventApiV2 event = JSONParser.parseEvent(jsonObject.getJSONObject("event"));

                        String text = jsonObject.optString("text");
                        EventFeed feedObject = new EventFeed(id, user, NewsFeedType.SHARE_EVENT, event, text, eventdate);
                        userFeeds.add(feedObject);
                    } else if (type.equalsIgnoreCase("EventCheckin")) {
                        User user = JSONParser.parseUser(jsonObject.getJSONObject("user"));
                        String id = jsonObject.getString("id");
                        String eventdate = jsonObject.getString("createdAt");
                        sinceActivityId = id;
                        EventApiV2 event = JSONParser.parseEvent(jsonObject.getJSONObject("event"));

                        String text = jsonObject.optString("text");
                        EventFeed feedObject = new EventFeed(id, user, NewsFeedType.CHECKIN, event, text, eventdate);
                        userFeeds.add(feedObject);
                    } else if (type.equalsIgnoreCase("EventCreated")) {
                        User user = JSONParser.parseUser(jsonObject.getJSONObject("user"));
                        String id = jsonObject.getString("id");
                        String eventdate = jsonObject.getString("createdAt");
                        // The id is recorded even when eventsCreated is empty and no feed object
                        // is added.
                        sinceActivityId = id;
                        JSONArray eventsArray = jsonObject.getJSONArray("eventsCreated");
                        EventApiV2 event;
                        int eventLength = eventsArray.length();
                        if (eventLength > 0) {
                            // show one randomly chosen created event
                            Random r = new Random();
                            // nextInt(n) returns a value from 0 to n-1, so for three created
                            // events the index is 0, 1 or 2, and random takes that value.
                            int randomInt = r.nextInt(eventsArray.length());
                            int random = 0;
                            if(randomInt<eventsArray.length()){
                                random = randomInt;
                            }
                            event = JSONParser.parseEvent(eventsArray.getJSONObject(random));
                            // This EventFeed constructor takes no text.
                            EventFeed feedObject = new EventFeed(id, user, NewsFeedType.CREATE_EVENT, event, eventdate);
                            userFeeds.add(feedObject);
                        }
                    }
                }

            }


        }
    }

    public ArrayList<HomeFeeds> getUserFeeds() {
        // Null until a response containing a feed array has been parsed.
        return userFeeds;
    }
}
