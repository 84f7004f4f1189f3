/*
 * Sends a material request for a sponsor within an event. The event id, label and sponsor id go in
 * as call arguments, and only the email goes into a JSON body. The reply is wrapped as a
 * JSONArrayResponse, and parseResponse reads nothing from it.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONArrayResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;

import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SponsorRequestMaterialService extends AbstractService {

	String eventId;
	int sponsorId;
	String email;
	String label;
	
	JSONArrayResponse jsonResponse;
    public SponsorRequestMaterialService(Context context, String id, int sponsorId,
                                         String email, String label) {
		super(context);
		this.sponsorId = sponsorId;
		this.eventId= id;
		this.email = email;
		this.label = label;
	}

	@Override
	protected void getResponseObject(String response) {		
		jsonResponse = new JSONArrayResponse(response);
	}

	public void execute() {
		Call<ResponseBody> call = ServiceGenerator.createService(GetEventsInterface.class, context).requestMaterial(eventId,label, sponsorId, addParamsRestClient());
		call.enqueue(callback);
	}

	/**
	 * Produces a one-key object holding the email; a null email drops the key and leaves {}.
	 */
	protected String addParamsRestClient() {
		JSONObject object = new JSONObject();
		try {
			object.put("email", email);
		} catch (JSONException e) {
		}
    	return object.toString();
	}

	@Override
	protected void parseResponse() throws JSONException, ParseException {
		
	}

    
}
