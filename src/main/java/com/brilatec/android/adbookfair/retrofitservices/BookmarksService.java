/*
 * Sends a bookmark request for an item given by type and uid through GetEventsInterface.bookmark.
 * The raw text of a successful response is kept for getResult. A response with an X-Error-Code
 * header or an error body reports failure, with the X-Error header toasted unless the code is 304.
 * Transport failures also report false.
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

public class BookmarksService extends AbstractServiceApiV2{

    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            // An X-Error-Code header sends even a 2xx response down the failure path.
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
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

            fireTaskFinished(false);
        }
    };
    private String bookmarkableType;
    private String bookmarkableUid;

    private String result;

    /**
     * The third argument is stored as the uid that execute sends with the type.
     */
    public BookmarksService(Context context, String bookmarkableType, String bookmarkableId) {
        super(context);
        this.bookmarkableType = bookmarkableType;
        this.bookmarkableUid = bookmarkableId;

    }

    public void execute() {
        GetEventsInterface retrofitInterface = ServiceGeneratorV2.createService(GetEventsInterface.class, context, "");

        Call<ResponseBody> call = retrofitInterface.bookmark(bookmarkableType, bookmarkableUid);
        call.enqueue(callback);
    }
    /**
     * Null until a successful response body has been read.
     */
    public String getResult() {
        return result;
    }
}
