/*
 * Fetches an attendee record for an attendee id and user key through the V2 API, with Retrofit
 * converting the body straight into an AttendeeV2. On success the callback stores that object. On
 * an error response it keeps the error code and message headers instead of calling parseError, so
 * callers read getErrorCode and getErrorMessage after a failed finish.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncAttendeeService extends AbstractServiceApiV2 {
    private String attendeeId;
    private String userKey;
    private AttendeeV2 syncUser;
    private String errorCode;
    private String errorMessage;

    public SyncAttendeeService(Context context, String attendeeId, String userKey) {
        super(context);
        this.attendeeId = attendeeId;
        this.userKey = userKey;
    }

    public void execute() {
        Call<AttendeeV2> call = ServiceGeneratorV2.createService(GetEventsInterface.class, context,"").syncAttendee(attendeeId,userKey);
        call.enqueue(callback);

    }

    Callback<AttendeeV2> callback = new Callback<AttendeeV2>() {
        @Override
        public void onResponse(Call<AttendeeV2> call, Response<AttendeeV2> response) {
            if( UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code"))
                    || response.errorBody() != null){
                // A 304 that carries an error marker ends as failure without recording any code or
                // message, so both error getters stay as they were.
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    errorCode = response.headers().get("X-Error-code");
                    errorMessage = response.headers().get("X-Error");
                    fireTaskFinished(false);
                }
            }else {
                if (response.isSuccessful()) {
                    syncUser = response.body();
                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<AttendeeV2> call, Throwable t) {
            // Transport failures leave errorCode and errorMessage untouched, which is null on a
            // first run.
            fireTaskFinished(false);
        }
    };

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public AttendeeV2 getSyncUser() {
        return syncUser;
    }
}
