/*
 * Sends a profile request for the logged-in user that names the wanted profile fields. It then
 * reads the returned "user" object into string fields and two string lists exposed through
 * getters. execute builds the parameters with addParamsRestClient and enqueues updateProfile with
 * the base class callback. getResponseObject wraps the body in a JSONResponse, whose data
 * parseResponse reads. The getters return null until parseResponse has run.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;

import java.text.ParseException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GetEditProfileSevice extends AbstractService {

    private String email;
    private String bio;
    private String title;
    private String company;
    private String phone;
    private String displayName;
    private String country;
    private String gender;
    private String dateOfBirth;
    /**
     * Both lists come out empty, not null, after a parse where the arrays are absent.
     */
    private ArrayList<String> tags;
    private ArrayList<String> cities;

    public String getEmail() {
        return email;
    }

    public String getBio() {
        return bio;
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public String getPhone() {
        return phone;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCountry() {
        return country;
    }

    public String getGender() {
        return gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public ArrayList<String> getCities() {
        return cities;
    }

    public GetEditProfileSevice(Context context) {
        super(context);
    }

    public void execute() {

        GetUserActivitiesInterface getUserActivitiesInterface = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        // JSON array text of the eleven field names, e.g. ["email","bio",…,"cities"].
        String params=addParamsRestClient();
        Call<ResponseBody> resCall = getUserActivitiesInterface.updateProfile(loggedInUser, params);
        resCall.enqueue(callback);
    }

    /**
     * Returns the serialized field-name array, in the order the names are put below.
     */
    protected String addParamsRestClient() {
        JSONObject p = new JSONObject();
        JSONArray fields = new JSONArray();
        JSONObject query = new JSONObject();

        fields.put("email");
        fields.put("bio");
        fields.put("title");
        fields.put("company");
        fields.put("phone");
        fields.put("displayName");
        fields.put("country");
        fields.put("gender");
        // Requested as "born_at", the same key parseResponse reads into dateOfBirth.
        fields.put("born_at");
        fields.put("tags");
        fields.put("cities");

        try {
            p.put("fields", fields);

            query.put("query", p);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fields.toString();

    }

    protected void getResponseObject(String jsonstring) {
        jsonResponse=new JSONResponse(jsonstring);
    }


    protected void parseResponse() throws JSONException, ParseException {
        JSONObject data = jsonResponse.getData();

        JSONObject userObj = data.getJSONObject("user");
        // optString yields an empty string for absent keys, but bio is read with getString, so a
        // missing bio throws JSONException and ends the parse.
        email = userObj.optString("email");
        bio = userObj.getString("bio");
        title = userObj.optString("title");
        company = userObj.optString("company");
        phone = userObj.optString("phone");
        displayName = userObj.optString("displayName");
        country = userObj.optString("country");
        gender = userObj.optString("gender");
        String born_at = userObj.optString("born_at");
        // Kept as the raw server string; no date parsing is done.
        this.dateOfBirth = born_at;

        // Null when "tags" is absent or not an array, in which case the list stays empty.
        JSONArray interestsArray = userObj.optJSONArray("tags");
        tags = new ArrayList<>();
        if (interestsArray != null)
            //adding tags
            for (int i = 0; i < interestsArray.length(); i++) {
                tags.add(interestsArray.getString(i));
            }


        JSONArray citiesArray = userObj.optJSONArray("cities");
        // A fresh list on each parse so values from an earlier response are not kept.
        this.cities = new ArrayList<>();
        if (citiesArray != null)
            for (int i = 0; i < citiesArray.length(); i++) {
                cities.add(citiesArray.getString(i));
            }
    }

}
