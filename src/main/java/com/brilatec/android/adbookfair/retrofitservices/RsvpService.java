/*
 * Sends the signed-in user's RSVP value for one event, using the older AbstractService base whose
 * inherited callback and loggedInUser drive the request. The raw reply is only wrapped in a
 * JSONResponse, and no further fields are parsed from it.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;

import java.text.ParseException;

import org.json.JSONException;

public class RsvpService extends AbstractService {
	
	int rsvp;
	String eventId;

	public RsvpService(Context context, String eventId, int rsvp) {
		super(context);
		this.eventId = eventId;
		this.rsvp = rsvp;
	}

	@Override
	protected void getResponseObject(String result) {
		jsonResponse = new JSONResponse(result);
	}

	@Override
	protected void parseResponse() throws JSONException, ParseException {
	}

	public void execute() {
		GetUserActivitiesInterface guai = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
		// The RSVP is sent for loggedInUser, which comes from the base class rather than from this
		// constructor.
		guai.rsvp(loggedInUser, eventId, rsvp).enqueue(callback);
	}

}
