/*
 * Asks the server for the current event and saves its id in UserSession for later sessions.
 * execute() sets a fixed ETag name, builds the service with getEtag() and enqueues the call. The
 * callback stores the new ETag and routes error and 304 responses the same way as the other
 * services. On success it reports whether a body arrived.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetEventIdService extends AbstractServiceApiV2 {
    /**
     * Holds the last parsed event, and stays null until a successful response with a body arrives.
     */
    EventApiV2 event;

    public GetEventIdService(Context context) {
        super(context);
    }

    Callback<EventApiV2> callback = new Callback<EventApiV2>() {
        @Override
        public void onResponse(Call<EventApiV2> call, Response<EventApiV2> response) {

            setEtag(response.headers().get("ETag"));
          // Entered for any response with an X-Error-Code header or an error body. Retrofit gives
          // every non-2xx response an error body, 304 included.
          if ((UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null)) {

                // A 304 finishes with false, so UserSession keeps the id saved by an earlier run.
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }

            } else {
              if (response.isSuccessful()) {
                event = response.body();
                // Persists the id for later sessions; an empty body stores nothing and is reported
                // as a failure.
                if (event != null) UserSession.saveEventID(event.getId(), context);
                fireTaskFinished(event != null);
              }
          }

        }

        @Override
        public void onFailure(Call<EventApiV2> call, Throwable t) {


            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
          fireTaskFinished(false);

        }
    };

    public void execute() {

        // The fixed name is set before getEtag() is read below, so every call of this service uses
        // the same name.
        seteTagName("getEventIdService");

        GetEventsInterface service =
                ServiceGeneratorV2.createService(GetEventsInterface.class,  context, getEtag());
        Call<EventApiV2> call = service.getEventId();
        call.enqueue(callback);

    }
}
