/*
 * Loads the city list for the logged-in user, or searches it when a query was given, and parses
 * the "cities" array into City objects. execute picks the call and enqueues it with the base class
 * callback. getResponseObject stores the body as jsonResponse for parseResponse, which fills the
 * list returned by getCities.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.City;
import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.text.ParseException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GetCitiesService extends AbstractService {
    private ArrayList<City> cities;
    /**
     * Stays null with the one-argument constructor, which makes execute request the full list.
     */
    String query;
    String userId;

    public GetCitiesService(Context context) {
        super(context);
    }

    public GetCitiesService(Context context, String query) {
        super(context);
        this.query = query;
    }

    protected void getResponseObject(String jsonstring) {
        jsonResponse = new JSONResponse(jsonstring);
    }

    public void execute() {
        GetUserActivitiesInterface getUserActivitiesInterface = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        Call<ResponseBody> resCall;
        // searchCities is used when stringIsNotEmpty accepts the query, getCities otherwise; both
        // send the base class's loggedInUser.
        if (UtilFunctions.stringIsNotEmpty(query))
            resCall = getUserActivitiesInterface.searchCities(loggedInUser, query);
        else
            resCall = getUserActivitiesInterface.getCities(loggedInUser);

        resCall.enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONObject data = jsonResponse.getData();

        JSONArray cities = data.getJSONArray("cities");

        // A fresh list on each parse, in server order; id, name and subText are all required, and
        // any missing one throws JSONException.
        this.cities = new ArrayList<>();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            String id = city.getString("id");
            String name = city.getString("name");
            String subText = city.getString("subText");

            City q = new City(id, name, subText);

            this.cities.add(q);
        }

    }

    public ArrayList<City> getCities() {
        return cities;
    }
}
