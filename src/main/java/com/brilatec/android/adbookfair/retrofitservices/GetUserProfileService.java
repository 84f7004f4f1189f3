/*
 * Loads one user's public profile by id and maps the response into a UserProfile. execute sends
 * the request through ServiceGenerator, getResponseObject wraps the body in a JSONResponse, and
 * parseResponse builds the profile from data.user for getUserProfile to return. A User is parsed
 * first by JSONParser, and the profile-specific fields are then layered on top of it.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.data.UserProfile;
import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.JSONParser;

import java.text.ParseException;
import java.util.ArrayList;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class GetUserProfileService extends AbstractService {

    private String userId;
    /**
     * Null until a successful parseResponse.
     */
    private UserProfile userProfile;

    public GetUserProfileService(Context context,String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected void getResponseObject(String string) {
        jsonResponse = new JSONResponse(string);
    }

    public void execute() {
        GetUserActivitiesInterface getProfileInterface = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        Call<ResponseBody> call = getProfileInterface.getUserProfile(userId);
        call.enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {

        JSONObject data = jsonResponse.getData();
        JSONObject userJo = data.getJSONObject("user");

        User user = JSONParser.parseUser(userJo);

        // email, twitter and linkedin_url are optional, while bio, title, company, the stats
        // counts and fb.link use get* calls and throw when missing, so the profile is never built
        // in that case.
        String email = userJo.optString("email");
        String bio = userJo.getString("bio");
        String title = userJo.getString("title");
        String company = userJo.getString("company");
        JSONObject statsJo = userJo.getJSONObject("stats");
        int events = statsJo.getInt("events");
        int following = statsJo.getInt("following");
        int followers = statsJo.getInt("followers");
        JSONObject fbJo = userJo.getJSONObject("fb");
        String facebookLink = fbJo.getString("link");
        String twitter = userJo.optString("twitter");
        String linkedIn = userJo.optString("linkedin_url");
        // The viewer block is optional; the following flag is set on the user only when the block
        // is present.
        JSONObject viewerJo = userJo.optJSONObject("viewer");
        if(viewerJo!=null){
            boolean following_boolean = viewerJo.getBoolean("following");
            user.setFollowing(following_boolean);
        }

        JSONArray tagsJa = userJo.optJSONArray("tags");
        // Starts empty and stays empty when tags is absent, so the profile always receives a list,
        // never null.
        ArrayList<String> tags = new ArrayList<>();
        if(tagsJa!=null){
            for (int i = 0 ; i < tagsJa.length() ; i++)
            {
                String tag = tagsJa.getString(i);
                tags.add(tag);
            }
        }


        // UserProfile wraps the already parsed User, so the viewer's following flag set above
        // travels with it.
        userProfile = new UserProfile(user);
        userProfile.setEmail(email);
        userProfile.setBio(bio);
        userProfile.setTitle(title);
        userProfile.setCompany(company);
        userProfile.setNumEvents(events);
        userProfile.setNumFollowing(following);
        userProfile.setNumFollowers(followers);
        userProfile.setFacebook(facebookLink);
        userProfile.setTwitter(twitter);
        userProfile.setLinkedIn(linkedIn);
        userProfile.setTags(tags);

    }

    public UserProfile getUserProfile() {
        return userProfile;
    }
}
