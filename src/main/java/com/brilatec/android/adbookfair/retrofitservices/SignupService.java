/*
 * Builds a signup request from the given credentials and, once the reply is handled, keeps the
 * created user, the server's copy of the email and a token. Callers construct it, may call
 * setImage, setLocation or setUsername, then call execute. addParamsRestClient turns the fields
 * into one JSON body when execute runs, so setters called after that have no effect on the
 * request. parseResponse reads jsonResponse, which getResponseObject fills from the raw text, so
 * the getters hold values only after that parse.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.JSONParser;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SignupService extends AbstractService {
	private String username;
	private String displayName;
	private String email;
	private String token;
	private String password;
	private User user;
	String image;
	double lat, lon;
	public SignupService(Context context, String username, String email, String display_name , String password) {
		super(context);
		this.username = username;
		this.password = password;
		this.displayName = display_name;
		this.email = email;
	}

	/**
	 * Leaves username null until setUsername supplies it; JSONObject.put with a null value removes
	 * the key, so without that setter the body has no username.
	 */
	public SignupService(Context context, String email, String display_name , String password) {
		super(context);
		this.password = password;
		this.displayName = display_name;
		this.email = email;
	}

	@Override
	protected void getResponseObject(String response) {
		jsonResponse = new JSONResponse(response);
	}

	public void execute() {
		Call<ResponseBody> call = ServiceGenerator.createService(GetUserActivitiesInterface.class, context).signup(addParamsRestClient());
		call.enqueue(callback);
	}

	public void setImage(String image) {
		this.image = image;
	}

	protected String addParamsRestClient() {
		JSONObject postParams=new JSONObject();
		JSONObject userParam=new JSONObject();
		try {
			userParam.put("username", username);
			userParam.put("password", password);
			userParam.put("email", email);
			userParam.put("displayName", displayName);
			if(UtilFunctions.stringIsNotEmpty(image))
				userParam.put("picture", image);
			// geo is sent only when both coordinates are nonzero; setLocation(0.0, 51.5), for
			// example, leaves geo out. The array holds latitude then longitude, the reverse of
			// setLocation's parameter order.
			if(lat!=0 && lon!=0) {
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(lat);
				jsonArray.put(lon);
				userParam.put("geo",jsonArray);
				Log.i("geo",""+jsonArray);

			}
			postParams.put("user",userParam);
			postParams.put("device", "android");
			postParams.put("version","3.4.6");
		} catch (JSONException e) {}
		return postParams.toString();
	}

	@Override
	protected void parseResponse() throws JSONException, ParseException {
		JSONObject dataObject=jsonResponse.getData();
		JSONObject userJson=dataObject.getJSONObject("user");
		user = JSONParser.parseUser(userJson);
		// Replaces the email passed to the constructor with the one the server returned, so
		// getEmail gives the server's value after parsing.
		email = userJson.getString("email");
		token=dataObject.getString("token");
	}
	public User getUser() {
		return user;
	}
	public String getToken() {
		return token;
	}
	public String getEmail() {
		return email;
	}

	public void setLocation(double longitude, double latitude) {
		lon = longitude;
		lat = latitude;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	public int getStatusError() {
		return jsonResponse.getStatusError();
	}
}
