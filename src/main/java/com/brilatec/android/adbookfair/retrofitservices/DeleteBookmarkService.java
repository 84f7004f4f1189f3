/*
 * Deletes the bookmark named by a bookmarkable type and uid, and reports the outcome through
 * fireTaskFinished or parseError. After a successful response, the body text is kept for
 * getResult.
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

public class DeleteBookmarkService extends AbstractServiceApiV2 {

    private String bookmarkableType, bookmarkableUid;
    private String result;

    public DeleteBookmarkService(Context context, String bookmarkableType, String bookmarkableUid) {
        super(context);
        this.bookmarkableType = bookmarkableType;
        this.bookmarkableUid = bookmarkableUid;
    }

    public void execute() {
        Call<ResponseBody> getString = ServiceGeneratorV2.createService(GetEventsInterface.class, context, "")
                .deleteBookmark(bookmarkableType, bookmarkableUid);

        getString.enqueue(callback);

    }

    /**
     * Errors are checked before success. Either a non-empty X-Error-Code header or an error body
     * counts as an error. A 304 code is reported as an unsuccessful finish, and any other error is
     * passed to parseError with the X-Error header. The early return keeps the success branch from
     * running for these responses.
     */
    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                if (response.code() == 304) {
                    fireTaskFinished(false);

                } else
                    parseError(response.headers().get("X-Error"));
                return;
            }
            if (response.isSuccessful()) {
                try {
                    // If reading the body throws, result stays null but the task is still reported
                    // as successful.
                    result = response.body().string();
                } catch (IOException e) {

                }
                fireTaskFinished(true);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Any transport failure or exception ends the task as unsuccessful.
            fireTaskFinished(false);
        }
    };

    /**
     * Null until a successful response body has been read.
     */
    public String getResult() {
        return result;
    }
}
