/*
 * Loads a partner's list of links through Retrofit and keeps the last successful result for
 * getLinksResult. execute names the ETag slot after the partner id plus "links" and builds the
 * service with that same key. The callback first stores the response ETag, then reports the
 * outcome through fireTaskFinished. It reports true after a successful body is copied, and false
 * after a 304 or a transport failure. Other error responses go to parseError with the X-Error
 * header.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.Link;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.ApiInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetPartnerLinksService extends AbstractServiceApiV2 {

    ArrayList<Link> links;
    String partnerId;

    public GetPartnerLinksService(Context context, String partnerId) {
        super(context);
        this.partnerId = partnerId;
    }

    public void execute() {
        seteTagName(partnerId + "links");
        ApiInterface service = ServiceGeneratorV2.createService(ApiInterface.class, context, partnerId + "links");
        Call<List<Link>> call = service.getPartnerLinks(partnerId);
        call.enqueue(callback);
    }

    public ArrayList<Link> getLinksResult() {
        return links;
    }

    protected Callback<List<Link>> callback = new Callback<List<Link>>() {
        @Override
        public void onResponse(Call<List<Link>> call, Response<List<Link>> response) {
            setEtag(response.headers().get("ETag"));
            // Retrofit treats any status outside 200–299 as unsuccessful and fills errorBody, so a
            // 304 Not Modified lands in this branch. It is reported as false instead of being
            // parsed as an error, and links keeps its previous value.
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                if(response.code() == 304){
                    fireTaskFinished(false);
                }else
                parseError(response.headers().get("X-Error"));
            } else {
                if (response.isSuccessful()) {
                    // Copied into an ArrayList so the getter's return type holds whatever List
                    // Retrofit produced.
                    links = new ArrayList<>(response.body());
                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<List<Link>> call, Throwable t) {
            // A timeout is only logged; it is then reported like any other failure.
            if(t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };
}
