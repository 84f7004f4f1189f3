/*
 * Fetches one page of reactors for a post, optionally narrowed by a reaction code, and keeps them
 * for getReactors. The page number and the code are fixed at construction. execute requests
 * perPage entries of that page. The callback records the ETag header, stores the returned list and
 * finishes with true. A 304 or a transport failure finishes with false, and other errors go to
 * parseError.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.Reactor;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetReactorsService extends AbstractServiceApiV2 {

    ArrayList<Reactor> reactors;
    /**
     * Page size sent with every request; nothing in this class changes it, so each call asks for
     * 20.
     */
    int perPage = 20;
    String postId, unicode = null;
    int page;

    /**
     * Without a reaction code, the request is sent with unicode left null.
     */
    public GetReactorsService(Context context, String postId, int page) {
        super(context);
        this.page = page;
        this.postId = postId;
        this.unicode = null;
    }

    public GetReactorsService(Context context, String postId, int page, String unicode) {
        super(context);
        this.page = page;
        this.postId = postId;
        this.unicode = unicode;
    }

    public void execute() {

        GetEventsInterface service = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag());
        Call<List<Reactor>> call = service.getReactors(postId, page, perPage, unicode);
        call.enqueue(callback);
    }

    public ArrayList<Reactor> getReactors() {
        return reactors;
    }

    Callback<List<Reactor>> callback = new Callback<List<Reactor>>() {
        @Override
        public void onResponse(Call<List<Reactor>> call, Response<List<Reactor>> response) {
            setEtag(response.headers().get("ETag"));
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                // A 304 reaches this branch because Retrofit supplies an errorBody for any non-2xx
                // code; reactors keeps the previous page's list.
                if(response.code() == 304){
                    fireTaskFinished(false);
                }else
                   parseError(response.headers().get("X-Error"));
            } else {
                if (response.isSuccessful()) {
                    // Replaces the previous page instead of appending to it, so a caller paging
                    // through reactors must accumulate the results itself.
                    reactors = new ArrayList<>(response.body());
                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<List<Reactor>> call, Throwable t) {
            if(t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };
}
