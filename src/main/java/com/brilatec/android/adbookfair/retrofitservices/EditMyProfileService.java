/*
 * Sends an edit-profile request for the logged-in user and copies the server's reply back into the
 * saved session. A caller builds the service with one of the two constructors and adds optional
 * values through the setters. Only then should it call execute, because execute reads the fields
 * through addParamsRestClient at that moment and enqueues the request with the inherited callback.
 * parseResponse reads jsonResponse, which getResponseObject fills from the raw reply, so it
 * depends on that having run first.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.text.ParseException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class EditMyProfileService  extends AbstractService {

    /**
     * Profile values written into the user object. With the four-argument constructor, title,
     * phone and company stay null, and org.json's put with a null value leaves those keys out of
     * the body.
     */
    String displayName, userName, email, title, phone, company;
    /**
     * Both start at zero and only reach the body when setLocation gives two non-zero values.
     */
    double lon,lat;
    ArrayList<String> tags,cities;
    String coverImage, bio,password,image;

    public EditMyProfileService(Context context, String displayName, String email,String userName) {
        super(context);
        this.displayName=displayName;
        this.userName=userName;
        this.email=email;
    }

    public EditMyProfileService(Context context, String displayName, String email,String userName,String title,String company,String phone) {
        super(context);
        this.displayName=displayName;
        this.userName=userName;
        this.email=email;
        this.title=title;
        this.company=company;
        this.phone=phone;
    }

    @Override
    protected void getResponseObject(String response) {
        jsonResponse = new JSONResponse(response);
    }

    public void execute() {

        GetUserActivitiesInterface client =
                ServiceGenerator.createService(
                        GetUserActivitiesInterface.class, context);
        Call<ResponseBody> call = client.editProfile(loggedInUser,addParamsRestClient());

        call.enqueue(callback);

    }

    /**
     * Builds {"user": {...}} as a string. Optional values are added only when they are set, so a
     * request can leave those fields out.
     */
    protected String addParamsRestClient() {

        JSONObject post = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            user.put("displayName", displayName);
            user.put("username", userName);
            user.put("email", email);
            // bio is sent whenever it is non-null, so an empty string is still sent. password, by
            // contrast, must pass stringIsNotEmpty.
            if (bio!=null)  user.put("bio", bio);
            if (UtilFunctions.stringIsNotEmpty(password)) {
                user.put("password", password);
            }
            user.put("title",title);
            user.put("phone",phone);
            user.put("company",company);
            // Tags are joined with commas, so ["poetry", "novels"] becomes "poetry,novels". A null
            // list sends an empty string, while an empty list leaves the tags key out entirely.
            if(tags!=null){
                if(tags.size()>0) {
                    String tagString = "";
                    for (int i = 0; i < tags.size(); i++) {
                        if (i == tags.size() - 1)
                            tagString += tags.get(i);
                        else
                            tagString += tags.get(i) + ",";
                    }
                    user.put("tags", tagString);
                }
            }else{
                user.put("tags","");
            }
            // Cities follow the same rule as tags: a null list sends "", and an empty list leaves
            // the key out.
            String citiesString = "";
            if(cities!=null) {
                if (cities.size() > 0) {
                    for (int i = 0; i < cities.size(); i++) {
                        if (i == cities.size() - 1)
                            citiesString += cities.get(i);
                        else
                            citiesString += cities.get(i) + ",";
                    }
                    user.put("cities", citiesString);
                }
            }else{
                user.put("cities","");
            }

            if(UtilFunctions.stringIsNotEmpty(coverImage)){
                user.put("coverImage",coverImage);
            }
            if(UtilFunctions.stringIsNotEmpty(image)){
                user.put("picture",image);
            }
            // The pair is written latitude first. setLocation(10.5, 48.2) takes lon then lat, so
            // geo becomes [48.2, 10.5]. A zero in either coordinate skips geo altogether.
            if(lat!=0 && lon!=0) {
                JSONArray geo = new JSONArray();
                geo.put(lat);
                geo.put(lon);
                user.put("geo",geo);
            }

            post.put("user", user);

        } catch (JSONException e) {

        }

        return  post.toString();
    }

    /**
     * Takes username and displayName from data.user and updates the inherited loggedIn user; if
     * either key is missing, getString throws JSONException.
     */
    @Override
    protected void parseResponse() throws JSONException, ParseException {

        JSONObject user = jsonResponse.getData().getJSONObject("user");
        String userName = user.getString("username");
        String displayName = user.getString("displayName");

        // The avatar URL comes from avatar_collection.large when that object exists, and otherwise
        // from the plain avatar field.
        JSONObject avatar_collection = user.optJSONObject("avatar_collection");
        String imageUrl = "";
        if (avatar_collection!=null)
            imageUrl = avatar_collection.getString("large");
        else
            imageUrl = user.getString("avatar");

        // optString returns an empty string when coverImage is absent, so the stored cover URL is
        // set to "" rather than left unchanged.
        String coverImg = user.optString("coverImage");

        loggedIn.setDisplayName(displayName);
        loggedIn.setUserName(userName);
        loggedIn.setImageUrl(imageUrl);
        loggedIn.setCoverImageUrl(coverImg);
        // Persists the updated user through UserSession with this service's context.
        UserSession.saveUser(loggedIn,context);
    }

    public void setBio(String bio){
        this.bio = bio;
    }

    public void setImage(String image){
        this.image = image;
    }

    public void setPassword(String password){
        this.password = password;
    }

    public String getDisplayName(){
        return displayName;
    }

    public String getUserName(){
        return userName;
    }

    public String getEmail(){
        return email;
    }

    public String getBio(){
        return bio;
    }

    /**
     * Parameter order is longitude first, latitude second, the reverse of how addParamsRestClient
     * writes geo.
     */
    public void setLocation(double lon, double lat){
        this.lon = lon;
        this.lat = lat;
    }

    public void setCoverImage(String coverImage){
        this.coverImage = coverImage;
    }

    public void setTags(ArrayList<String> tags){
        this.tags = tags;
    }

    public void setCities(ArrayList<String> cities) {
        this.cities = cities;
    }
}
