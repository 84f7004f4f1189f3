/*
 * Verifies an exchange token together with an email through the V2 API and parses the JSON reply
 * itself. From the reply it keeps the returned email, an authentication token and a User built
 * from id, username, full name and email. Error headers or bodies lead to failure for 304 and to
 * parseError otherwise. The twitter, fbLink and notifications fields are never assigned here, so
 * their getters return null, null and 0.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.ApiInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;
import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyTokenService extends AbstractServiceApiV2 {
    private String email;
    private String exchangeToken;
    private String token;
    private User user;
    private String twitter;
    private String fbLink;
    private int notifications;

    public VerifyTokenService(Context context, String email, String exchangeToken) {
        super(context);
        this.email = email;
        this.exchangeToken = exchangeToken;
    }

    public void execute() {
        Call<ResponseBody> call = ServiceGeneratorV2.createService(ApiInterface.class, context, "").VerifyToken(exchangeToken,email);
        call.enqueue(callback);

    }

    private Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code"))
                    || response.errorBody() != null) {
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            } else {
                if (response.isSuccessful()) {
                    boolean parsed = false;
                    try {
                        // response.body() is not null-checked; a null body raises
                        // NullPointerException, which the catch turns into a failed finish like
                        // any parse error.
                        parseResponse(response.body().string());
                        parsed = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reports success only when parsing succeeded, so user and token are then
                    // set.
                    fireTaskFinished(parsed);
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Timeouts are logged under their own tag; every transport failure reports failure.
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");

            }
            fireTaskFinished(false);
        }
    };

    /**
     * Each key is read with getString, so a missing email, id, full_name, username or
     * authentication_token throws before user is built. On success email is replaced by the
     * server's value.
     */
    protected void parseResponse(String response) throws JSONException, ParseException {
        JSONObject dataObject = new JSONObject(response);
        email = dataObject.getString("email");
        String id = dataObject.getString("id");
        String name = dataObject.getString("full_name");
        String username = dataObject.getString("username");
        token = dataObject.getString("authentication_token");
        user = new User(id, username);
        user.setDisplayName(name);
        user.setEmail(email);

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

    public String getTwitter() {
        return twitter;
    }

    public String getFbLink() {
        return fbLink;
    }

    public int getNotifications() {
        return notifications;
    }


}
