/*
 * Requests the brands recommended to the logged-in user and parses them into User objects for
 * getBrands. execute passes loggedInUser to the request. getResponseObject wraps the reply as a
 * JSONResponse, and parseResponse reads its data object's brands array, converting each entry with
 * JSONParser.parseUser.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.JSONParser;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendedBrandService extends AbstractService {

    ArrayList<User> brands;

    public GetRecommendedBrandService(Context context) {
        super(context);
    }

    @Override
    protected void getResponseObject(String response) {
        jsonResponse = new JSONResponse(response);
    }

    public void execute() {
        GetUserActivitiesInterface service = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        service.getBrands(loggedInUser).enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        try {
            JSONObject data = jsonResponse.getData();
            // optJSONArray returns null when brands is absent or not an array. In that case, or
            // when the array is empty, brands is not assigned, so getBrands returns null on a
            // first run or the previous list on a later one.
            JSONArray brandsArray = data.optJSONArray("brands");
            if (brandsArray != null && brandsArray.length() > 0) {
                brands = new ArrayList<>();
                int brandsNumber = brandsArray.length();
                for (int i = 0; i < brandsNumber; i++) {
                    JSONObject userJSON = brandsArray.getJSONObject(i);
                    User user = JSONParser.parseUser(userJSON);
                    brands.add(user);
                }
            }
        } catch (Exception e) {

        }

    }

    public ArrayList<User> getBrands(){
        return brands;
    }
}
