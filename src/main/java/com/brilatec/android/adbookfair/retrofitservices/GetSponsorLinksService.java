/*
 * Fetches the links for one sponsor and keeps them in memory only, with nothing written to Realm.
 * execute enqueues the request, and the callback copies the body into links before reporting
 * success. A 304 and other error responses end without a result.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.Link;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetSponsorLinksService extends AbstractServiceApiV2 {

    /**
     * Null until a successful response arrives; getLinksResult returns this field as it is.
     */
    ArrayList<Link> links;
    String sponsorId;

    protected Callback<List<Link>> callback = new Callback<List<Link>>() {
        @Override
        public void onResponse(Call<List<Link>> call, Response<List<Link>> response) {
            setEtag(response.headers().get("ETag"));
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code"))
                    || response.errorBody() != null) {
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            } else {
                if (response.isSuccessful()) {
                    links = new ArrayList<>(response.body());
                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<List<Link>> call, Throwable t) {
            // A timeout is only logged; every failure ends as an unsuccessful finish and leaves
            // links unchanged.
            if (t instanceof SocketTimeoutException)
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            fireTaskFinished(false);
        }
    };

    public GetSponsorLinksService(Context context, String sponsorId) {
        super(context);
        this.sponsorId = sponsorId;
    }

    public void execute() {
        // The etag key is sponsorId followed by "links", and the same string is passed to
        // createService in place of getEtag().
        seteTagName(sponsorId + "links");
        ServiceGeneratorV2
                .createService(GetEventsInterface.class, context, sponsorId+"links")
                .getSponsorLinks(sponsorId)
                .enqueue(callback);
    }

    public ArrayList<Link> getLinksResult() {
        return links;
    }
}
