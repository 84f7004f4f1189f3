/*
 * Fetches a single material Link for one sponsor and holds it in material without caching. execute
 * enqueues the request. On success the callback stores the body and fires a successful finish; a
 * 304 ends unsuccessfully and other errors go to parseError.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.Link;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetSponsorMaterial extends AbstractServiceApiV2 {

    /**
     * Set only by a successful response; getMaterialResult returns null before that.
     */
    Link material;
    String sponsorId;

    protected Callback<Link> callback = new Callback<Link>() {
        @Override
        public void onResponse(Call<Link> call, Response<Link> response) {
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
                    material = response.body();
                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<Link> call, Throwable t) {
            // Timeouts are only logged before the unsuccessful finish.
            if (t instanceof SocketTimeoutException)
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            fireTaskFinished(false);
        }
    };

    public GetSponsorMaterial(Context context, String sponsorId) {
        super(context);
        this.sponsorId = sponsorId;
    }

    public void execute() {
        seteTagName(sponsorId + "material");
        // As with the etag name, the key passed to createService is sponsorId followed by
        // "material" rather than the value from getEtag().
        ServiceGeneratorV2.createService(GetEventsInterface.class, context, sponsorId+"material")
                .getsponsorMaterial(sponsorId)
                .enqueue(callback);
    }

    public Link getMaterialResult() {
        return material;
    }
}
