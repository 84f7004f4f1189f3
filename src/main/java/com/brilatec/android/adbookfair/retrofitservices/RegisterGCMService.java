/*
 * Registers this device's push token with the notification endpoint and, on success, records in
 * UserSession that notifications are registered. execute picks the endpoint from the user's state.
 * Guests go to the anonymous devices path with the JWT given through setJwtToken, and signed-in
 * users go to the plain devices path with no token. The app's package name is sent along with the
 * app id, device token, platform and user uid. The raw response text is kept for
 * getResponseString.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterGCMService extends AbstractServiceApiV2 {

    /**
     * Only sent on the guest path. For a guest, setJwtToken must be called before execute, or a
     * null token goes to the anonymous endpoint.
     */
    protected String jwtToken;
    Context mContext;
    protected String appId, deviceToken, platform, userUid;

    protected String responseString;

    public RegisterGCMService(Context context, String appId, String deviceToken, String platform, String userUid) {
        super(context);
    	this.mContext = context;
        this.appId = appId;
        this.deviceToken = deviceToken;
        this.platform = platform;
        this.userUid = userUid;
    }

    public void execute() {
        Call<ResponseBody> call;

        GetUserActivitiesInterface guai = ServiceGeneratorV2.createService(GetUserActivitiesInterface.class, context,"");

        // Example: a guest with token "t" posts "t" to SERVER_URL +
        // "notification/api/devices/anonymous". A signed-in user posts to SERVER_URL +
        // "notification/api/devices" with null in the token slot.
        if (UserStatus.getInstance(mContext).isGuest()) {
            call = guai.registerGCM(ServiceGenerator.SERVER_URL + "notification/api/devices/anonymous", jwtToken, appId, deviceToken, platform, userUid, context.getPackageName());
        } else {
            call = guai.registerGCM(ServiceGenerator.SERVER_URL + "notification/api/devices", null, appId, deviceToken, platform, userUid, context.getPackageName());
        }
        call.enqueue(callback);
    }
    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    try {
                        // An empty body leaves responseString null but still counts as a
                        // successful registration.
                        if (response.body()!=null)
                        responseString = response.body().string();
                        UserSession.registerUserNotification(true,context);
                        fireTaskFinished(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        fireTaskFinished(false);
                    }

                }
            } else {
                if (response.code() == 304) {
                    fireTaskFinished(false);

                } else {
                    parseError(response.headers().get("X-Error"));
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };
    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getResponseString(){
        return responseString;
    }
}
