/*
 * Checks the current session by calling the user check endpoint with the fixed app version. It
 * then reads the user, optional social fields and a notification count from the reply's data
 * object. getResponseObject wraps the raw text so parseResponse can read jsonResponse, and the
 * getters hold values only after that parse.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.JSONParser;

import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class UserCheckService extends AbstractService
{

	private User user;
	private String twitterHandle, fbLink;
	private int notifications;

	public UserCheckService(Context context)
	{
		super(context);
	}

	@Override
	protected void getResponseObject(String response) {
		jsonResponse=new JSONResponse(response);
	}

	public void execute() {
		Call<ResponseBody> call = ServiceGenerator.createService(GetUserActivitiesInterface.class,context).userCheck("3.4.6");
		call.enqueue(callback);
	}

	protected String addParamsRestClient() {
		JSONObject postParams=new JSONObject();
		try {
			postParams.put("version" ,"3.4.6");
		} catch (JSONException e) {
		}
		return postParams.toString();
	}

	@Override
	protected void parseResponse() throws JSONException, ParseException {
		JSONObject dataObject=jsonResponse.getData();
		JSONObject userJson=dataObject.getJSONObject("user");
		user = JSONParser.parseUser(userJson);
		// optString gives an empty string, not null, when twitter is missing, while fbLink stays
		// null unless an fb object is present; an fb object without link throws JSONException.
		twitterHandle = userJson.optString("twitter");
		JSONObject fbObject = userJson.optJSONObject("fb");
		if(fbObject!=null)
			fbLink = fbObject.getString("link");
		// notifications.count is required: a missing object or count throws and fails the whole
		// parse.
		JSONObject notificationObject=dataObject.getJSONObject("notifications");
		notifications = notificationObject.getInt("count");
	}
	
	public User getUser() {
		return user;
	}

	public String getTwitter() {
		return twitterHandle;
	}

	public String getFbLink() {
		return fbLink;
	}

	public int getNotifications() {
		return notifications;
	}
	
	

}
