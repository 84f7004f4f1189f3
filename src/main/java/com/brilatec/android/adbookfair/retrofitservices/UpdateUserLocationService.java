/*
 * Sends the LoggedAt value and, when set, coordinates for the logged-in user, building the JSON
 * body when execute runs. Nothing is read from the reply.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;

import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class UpdateUserLocationService extends AbstractService {
	String LoggedAt ;
	double lat, lon;
	public UpdateUserLocationService(Context context, String loggedAt) {
		super(context);
		this.LoggedAt = loggedAt;
	}

	@Override
	protected void getResponseObject(String response) {
		jsonResponse = new JSONResponse(response);
	}

	public void execute() {
		Call<ResponseBody> call = ServiceGenerator.createService(GetUserActivitiesInterface.class, context).updateLocation(loggedInUser,addParamsRestClient());
		call.enqueue(callback);
	}

	protected String addParamsRestClient() {
		JSONObject postParams=new JSONObject();
		JSONObject locationParams=new JSONObject();
		try {
			// location appears only when both coordinates are nonzero. After setLocation(-3.7,
			// 40.4), for example, the body holds {"location":{"latitude":40.4,"longitude":-3.7}}
			// alongside LoggedAt. Fields never set stay 0.0 and leave location out.
			if(lat!=0 && lon!=0) {
				locationParams.put("latitude", lat);
				locationParams.put("longitude", lon);
				postParams.put("location", locationParams);
			}
			postParams.put("LoggedAt", LoggedAt);
			
		} catch (JSONException e) {}
		return postParams.toString();
	}

	@Override
	protected void parseResponse() throws JSONException, ParseException {

	}

	public void setLocation(double longitude, double latitude) {
		lon = longitude;
		lat = latitude;
	}

}
