/*
 * Turns server JSON objects into the app's data objects: full and reduced events, users, message
 * threads with their participants and messages, and exhibitors. Each static method reads one
 * JSONObject into local variables, then builds the result through a constructor and setters, so no
 * state is kept between calls. Fields read with get* calls are required, and a missing or mistyped
 * one aborts the whole parse with JSONException. Fields read with opt* calls fall back to empty
 * strings, 0, false or NaN. Image URLs have escaped slashes turned into plain ones before they are
 * stored.
 */
package com.brilatec.android.adbookfair.util;

import android.util.Log;

import com.brilatec.android.adbookfair.data.Avatar;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.ExhibitorV1;
import com.brilatec.android.adbookfair.data.Message;
import com.brilatec.android.adbookfair.data.MessageThread;
import com.brilatec.android.adbookfair.data.User;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * Requires id, name, startDate, endDate, image.eventImage and coverImage, while video and
     * location are optional. The dates are stored as the raw strings. The parse attempts below
     * only print a stack trace when a date does not match ServerDateFormat, and they never stop
     * the method.
     */
    public static EventApiV2 parseEvent(JSONObject event) throws JSONException {
        String id = event.getString("id");
        String name = event.getString("name");
        String startDate = event.getString("startDate");
        String endDate = event.getString("endDate");
        String videoURL = event.optString("video");
        JSONObject imageJson = event.getJSONObject("image");
        // The Java literal "\\/" is a backslash followed by a slash, so a value such as "a\/b.png"
        // becomes "a/b.png".
        String img = imageJson.getString("eventImage").replace("\\/", "/");

        String cover = event.getString("coverImage").replace("\\/", "/");
        ServerDateFormat serverDateFormat = new ServerDateFormat();
        try {
            serverDateFormat.parse(endDate);
            serverDateFormat.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Location is optional; a missing one is read as an empty object.
        JSONObject location = event.optJSONObject("location");
        if (location == null) location = new JSONObject();
        String address = location.optString("address");
        // optDouble gives NaN when lat or long is absent or not numeric, so an event sent without
        // a location ends up with NaN coordinates and an empty address.
        double latitude = location.optDouble("lat");
        double longitude = location.optDouble("long");
        EventApiV2 result = new EventApiV2();
        result.setId(id);
        result.setName(name);
        result.setStarts_at(startDate);
        result.setEnds_at(endDate);
        result.setCover(new Avatar(cover));
        result.setAvatar(new Avatar(img));
        result.setAddress(address);
        result.setLatitude(latitude);
        result.setLongitude(longitude);
        result.setVideo_url(videoURL);

        return result;
    }

    /**
     * Requires displayName, id and username, while email, title and company default to empty
     * strings. The avatar comes from avatar_collection.large when that object exists. Otherwise it
     * comes from a top-level avatar string, which is then required.
     */
    public static User parseUser(JSONObject userJson) throws JSONException {
        String name = "", username = "", avatar = "", id = "", coverImgUrl = "";
        name = userJson.getString("displayName");
        String email = userJson.optString("email");
        String title = userJson.optString("title");
        String company = userJson.optString("company");
        id = userJson.getString("id");
        JSONObject avatarCollection = userJson.optJSONObject("avatar_collection");
        if (avatarCollection != null)
            avatar = avatarCollection.getString("large");
        else
            avatar = userJson.getString("avatar");
        // Any failure reading coverImage, including a missing key, leaves the cover URL empty
        // instead of failing the whole user.
        try {
            coverImgUrl = userJson.getString("coverImage").replace("\\/", "/");
        } catch (Exception e) {
            coverImgUrl = "";
        }
        username = userJson.getString("username");

        User result = new User(id, name, username, avatar);
        result.setCoverImageUrl(coverImgUrl);
        result.setEmail(email);
        result.setTitle(title);
        result.setCompany(company);

        // When isFollowing is missing or not a boolean, the setter is skipped and only a log entry
        // is written, so the User keeps whatever following state its constructor gave it.
        try {
            result.setFollowing(userJson.getBoolean("isFollowing"));
        } catch (Exception e) {
            Log.i("isFollowing", "null");
        }
        return result;
    }

    /**
     * Handles the reduced event form, which needs only id, name and image.eventImage, all
     * required. No dates, cover, address or coordinates are set on the result.
     */
    public static EventApiV2 parseEventSmallObject(JSONObject eventD) throws JSONException {
        String id = eventD.getString("id");
        String name = eventD.getString("name");

        JSONObject imageJSON = eventD.getJSONObject("image");

        String logo = imageJSON.getString("eventImage").replace("\\/", "/");
        EventApiV2 result = new EventApiV2();
        result.setId(id);
        result.setName(name);
        result.setAvatar(new Avatar(logo));

        return result;
    }

    /**
     * Reads the thread's id, createdAt and lastMessageAt, the optional last-event info and the
     * unread count, then the participant list and the message list, keeping the server's order in
     * both. A missing participants or messages array, or a missing required field in any single
     * element, fails the whole thread.
     */
    public static MessageThread parseMessageThread(JSONObject threadJson) throws JSONException {
        String id = threadJson.getString("id");
        String createdAt = threadJson.getString("createdAt");
        String lastMessageAt = threadJson.getString("lastMessageAt");
        JSONObject _lastEvent = threadJson.optJSONObject("lastEvent");
        String lastEventId = "";
        String lastEventName  = "";
        // Without lastEvent, both values stay empty strings rather than null, and a missing
        // unreadMessagesCount becomes 0.
        if (_lastEvent != null) {
            lastEventId = _lastEvent.optString("id");
            lastEventName = _lastEvent.optString("name");
        }

        int unreadMessagesCount = threadJson.optInt("unreadMessagesCount");
        // parsing participants
        JSONArray participantsJson = threadJson.getJSONArray("participants");
        ArrayList<User> participants = new ArrayList<>();
        int participantsCount = participantsJson.length();
        for (int i = 0; i < participantsCount; i++) {
            JSONObject participantJson = participantsJson.getJSONObject(i);
            String _id = participantJson.getString("id");
            String displayName = participantJson.getString("displayName");
            // Here the avatar must be an object with a large URL, unlike parseUser, which also
            // accepts a plain avatar string.
            String avatar_ = participantJson.getJSONObject("avatar").getString("large");
            User a_user = new User(_id, displayName, avatar_);

            // the flag may arrive as a boolean or as 0/1
            boolean isAllowingMessaging = participantJson.optBoolean("isAllowingMessaging");
            // optBoolean understands only booleans and "true"/"false" strings, and optInt only
            // numbers. So a value of 1 gives false and then true here, true gives true directly,
            // and 0 or a missing key gives false.
            if (participantJson.optInt("isAllowingMessaging") == 1) {
                isAllowingMessaging = true;
            }
            a_user.setAllowingMessaging(isAllowingMessaging);



            participants.add(a_user);
        }

        // parsing messages
        JSONArray messagesJson = threadJson.getJSONArray("messages");
        ArrayList<Message> messages = new ArrayList<>();
        int messagesCount = messagesJson.length();

        for (int i = 0; i < messagesCount; i++) {
            JSONObject messageJson = messagesJson.getJSONObject(i);
            Message message;
            String _id = messageJson.getString("_id");
            String text = messageJson.getString("text");
            JSONArray readByJson = messageJson.getJSONArray("readBy");
            ArrayList<String> readBy = new ArrayList<>();

            // The readBy entries are copied in order as strings, and an empty array gives an empty
            // list.
            for (int j = 0; j < readByJson.length(); j++) {
                readBy.add(readByJson.getString(j));
            }

            String timestamp = messageJson.getString("timestamp");
            String senderId = messageJson.getString("senderId");
            // type must be numeric or a numeric string, otherwise getInt throws and the whole
            // thread parse fails.
            int type = messageJson.getInt("type");
            message = new Message(_id, text, type, timestamp, senderId);
            message.setReadBy(readBy);
            messages.add(message);

        }

        MessageThread result = new MessageThread(id, createdAt, messages, participants);
        result.setLastEventId(lastEventId);
        result.setLastEventName(lastEventName);
        result.setLastMessageAt(lastMessageAt);
        result.setUnreadMessagesCount(unreadMessagesCount);
        return result;
    }

    /**
     * Every scalar field is optional and defaults to an empty string or 0, so a missing id yields
     * 0. Only avatar_collection with its large URL is required, and its absence throws
     * JSONException. Phone and email go through the constructor, and the remaining fields through
     * setters.
     */
    public static ExhibitorV1 parseExhibitor(JSONObject exhibitorDetails) throws JSONException {
        String name = "", bio = "";

        name = exhibitorDetails.optString("name");
        int id = exhibitorDetails.optInt("id");
        bio = exhibitorDetails.optString("bio");
        int industryId = exhibitorDetails.optInt("industryId");
        String industryName = exhibitorDetails.optString("industryName");
        String materialLabel = exhibitorDetails.optString("materialLabel");
        String materialLink = exhibitorDetails.optString("materialLink");
        String contactInfoPhone = exhibitorDetails.optString("contactInfoTelephone");
        String contactInfoEmail = exhibitorDetails.optString("contactInfoEmail");
        String contactInfoWebsite = exhibitorDetails.optString("contactInfoWebsite");
        String boothNumber = exhibitorDetails.optString("boothNumber");
        String headLine = exhibitorDetails.optString("headline");


            JSONObject avatarCollection = exhibitorDetails.getJSONObject("avatar_collection");
            String logoUrl = avatarCollection.getString("large");
            ExhibitorV1 exhibitor = new ExhibitorV1(id, name, bio, contactInfoPhone, contactInfoEmail);
            exhibitor.setIndustryId(industryId);
            exhibitor.setMaterialLink(materialLink);
            exhibitor.setMaterialLabel(materialLabel);
            exhibitor.setHeadline(headLine);
            exhibitor.setLogoUrl(logoUrl);
            exhibitor.setContactInfoWebsite(contactInfoWebsite);
            exhibitor.setBoothNumber(boothNumber);
            exhibitor.setIndustryName(industryName);

            return exhibitor;

    }

}
