/*
 * Sends a rating value for one ratable item through the V2 API and keeps the raw response body.
 * execute tags the request with an ETag key built from the item uid and enqueues it with this
 * class's own callback. That callback records the returned ETag and then reports the outcome
 * through fireTaskFinished or parseError.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditSessionRatingService extends AbstractServiceApiV2{

    private String ratableType, ratableUid;
    private int value;
    private String result;

    public EditSessionRatingService(Context context,
                                final String ratableType,
                                final String ratableUid,
                                final int value) {
        super(context);
        this.ratableType = ratableType;
        this.ratableUid = ratableUid;
        this.value = value;
    }


    public void execute() {

        // For ratableUid "abc" the tag name is "abc/editsessionrating". It is set before getEtag()
        // is read in the next statement.
        seteTagName(ratableUid+"/editsessionrating");

        GetEventsInterface client =
                ServiceGeneratorV2.createService(
                        GetEventsInterface.class, context,getEtag());
        Call<ResponseBody> call = client.editSessionRating(ratableType,ratableUid,value);

        call.enqueue(callback);

    }

    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            setEtag(response.headers().get("ETag"));
            // A non-empty X-Error-Code header or an error body counts as an error. Within that
            // branch, a 304 finishes with false, and any other status passes the X-Error header
            // text to parseError.
            if(UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody()!=null){
                if(response.code()==304){

                    fireTaskFinished(false);

                }
                else{

                    parseError(response.headers().get("X-Error"));

                }
            }else {
                if(response.isSuccessful()) {
                    try {
                        // The body is read as a string once. If reading throws IOException, result
                        // stays null, but the task still finishes with true.
                        result = response.body().string();
                    } catch (IOException e) {
                    }
                    fireTaskFinished(true);
                }
            }

        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            fireTaskFinished(false);
        }
    };


    public String getResult() {
        return result;
    }
}
