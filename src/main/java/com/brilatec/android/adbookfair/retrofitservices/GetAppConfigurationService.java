/*
 * Downloads the app configuration as JSON and, when it holds a "preferences" object, saves the
 * whole text through AppConfiguration's local storage. execute() sets a fixed ETag name before
 * getEtag() is handed to the generator, and the reply's ETag is saved before the status is
 * checked. The task finishes with true only after the save. It finishes with false for a 304, an
 * empty body, unreadable or invalid JSON, or a transport failure; other error replies go to
 * parseError.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetAppConfigurationService extends AbstractServiceApiV2 {

    /**
     * ETag key built from the same app id literal that execute() passes as the request argument,
     * so it stays fixed for the whole app.
     */
    private String eTagName = "YOUR_APP_ID" + "/appConfiguration";

    public GetAppConfigurationService(Context context) {
        super(context);
    }

    public void execute() {
        seteTagName(eTagName);
        GetUserActivitiesInterface getUserActivitiesInterface = ServiceGeneratorV2.createService(GetUserActivitiesInterface.class, context, getEtag());
        getUserActivitiesInterface.getAppConfiguration("YOUR_APP_ID").enqueue(callback);
    }

    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Stored before the status checks, so a 304 or an error reply also updates it.
            setEtag(response.headers().get("ETag"));
            // If response unsuccessful (contains :
            //  - X-Error-Code
            //  - ERROR BODY!)
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                // 304 means the saved configuration is still current, so nothing is written and
                // the task finishes with false.
                if(response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            }
            // if Response success
            else {
                if (response.isSuccessful()) {
                    try {
                        if (response.body() != null) {
                            // body().string() uses up the body, so the text is read once and
                            // reused for both the check and the save.
                            String configurationsString = response.body().string();
                            // getJSONObject throws JSONException when "preferences" is missing or
                            // is not an object, so that case reaches the catch block and finishes
                            // with false instead of saving.
                            if (new JSONObject(configurationsString).getJSONObject("preferences") != null) {
                                AppConfiguration.getInstance().saveToLocalStorage(configurationsString);
                                fireTaskFinished(true);
                            }
                        } else {
                            fireTaskFinished(false);
                        }
                    } catch (JSONException | IOException e) {
                        Log.e("TAG_AppConfigs", "GetAppConfigurationService: Catch Block");
                        e.printStackTrace();
                        fireTaskFinished(false);
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            fireTaskFinished(false);
        }
    };

}
