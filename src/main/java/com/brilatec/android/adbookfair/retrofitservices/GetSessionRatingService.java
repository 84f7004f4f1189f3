/*
 * Fetches the rating of one ratable item and keeps the raw response body as text. execute names
 * the etag after ratableUid, builds the service with the current etag and enqueues the request.
 * The callback records the response ETag, then reports through fireTaskFinished or parseError.
 * getResult is meaningful only after a successful finish.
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

public class GetSessionRatingService extends AbstractServiceApiV2 {

    private String ratableType;
    private String ratableUid;

    /**
     * Raw body text of the last successful response; it stays null until then, and also stays null
     * if reading the body throws.
     */
    private String result;

    public GetSessionRatingService(Context context, String ratableType, String ratableUid) {
        super(context);
        this.ratableType = ratableType;
        this.ratableUid = ratableUid;
    }

    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // The ETag is stored before any branching, so it is kept even for error responses.
            setEtag(response.headers().get("ETag"));
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code"))
                    || response.errorBody() != null) {
                // Both 304 and 404 end as a plain unsuccessful finish without reading X-Error; any
                // other error response goes to parseError.
                if (response.code() == 304 || response.code() == 404) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            } else {
                if (response.isSuccessful()) {
                    try {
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

    public void execute() {
        seteTagName(ratableUid + "/getsessionrating");
        ServiceGeneratorV2
                .createService(GetEventsInterface.class, context, getEtag())
                .getSessionRating(ratableType, ratableUid)
                .enqueue(callback);
    }

    public String getResult() {
        return result;
    }
}
