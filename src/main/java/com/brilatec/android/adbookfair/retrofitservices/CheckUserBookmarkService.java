/*
 * Asks GetEventsInterface.checkUserBookmark about an item given by uid and type. The raw text of a
 * successful response is kept for getResult. Error responses are logged with their code and
 * message and then report failure, with the X-Error header toasted unless the code is 304.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckUserBookmarkService extends AbstractServiceApiV2 {

    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                // Logs the code and the HTTP reason phrase, for example "404 , Not Found", under
                // the tag "erroris".
                Log.d("erroris", response.code() + " , " + response.message());
                if (response.code() == 304)//not modified
                    fireTaskFinished(false);
                else
                    parseError(response.headers().get("X-Error"));

            } else if (response.isSuccessful()) {

                try {
                    // string() reads and closes the body; on IOException, result is left unchanged
                    // and the task still reports true.
                    result = response.body().string();
                } catch (IOException e) {
                }

                fireTaskFinished(true);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {

            // Transport failures report false without logging.
            fireTaskFinished(false);
        }
    };
    private String bookmarkableType;
    private String bookmarkableUid;

    private String result;

    /**
     * Arguments come uid first and then type, the reverse of the field order; execute sends them
     * to checkUserBookmark in that uid-then-type order.
     */
    public CheckUserBookmarkService(Context context, String bookmarkableId, String bookmarkableType) {
        super(context);
        this.bookmarkableType = bookmarkableType;
        this.bookmarkableUid = bookmarkableId;


    }

    public void execute() {

        GetEventsInterface retrofitInterface = ServiceGeneratorV2.createService(GetEventsInterface.class, context, "");
        Call<ResponseBody> call = retrofitInterface.checkUserBookmark(bookmarkableUid, bookmarkableType);
        call.enqueue(callback);
    }

    /**
     * Null until a successful response body has been read.
     */
    public String getResult() {
        return result;
    }
}
