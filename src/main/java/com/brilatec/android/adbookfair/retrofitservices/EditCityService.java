/*
 * Adds a city to, or removes a city from, the logged-in user through the older ServiceGenerator
 * and JSONResponse path. The remove flag picks which endpoint execute calls, and both endpoints
 * get the same JSON body. parseResponse extracts nothing, so the caller learns only whether the
 * call succeeded.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCityService extends AbstractService {

    String cityId;
    boolean remove;

    /**
     * Must be set before execute; it defaults to false, which sends the add request.
     */
    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public EditCityService(Context context, String cityId) {
        super(context);
        this.cityId = cityId;
    }


    @Override
    protected void getResponseObject(String result) {
        jsonResponse = new JSONResponse(result);
    }

    public void execute() {
        GetUserActivitiesInterface guai = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        (remove ? guai.removeCity(loggedInUser, addParamsRestClient())
                : guai.addCity(loggedInUser, addParamsRestClient())).enqueue(callback);
    }

    /**
     * Wraps the id in a city object. For example, cityId "7" yields {"city":{"id":"7"}}. A
     * JSONException is swallowed, and whatever was built is still sent.
     */
    protected String addParamsRestClient() {
        JSONObject jsonParams = new JSONObject();
        JSONObject temp = new JSONObject();

        try {

            temp.put("id", cityId);
            jsonParams.put("city", temp);

        } catch (JSONException e) {
        }

        return jsonParams.toString();
    }

    /**
     * Left empty because neither request needs data from the response.
     */
    @Override
    protected void parseResponse() throws JSONException, ParseException {

    }



}
