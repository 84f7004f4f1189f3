/*
 * Loads a single Link describing a partner's material and holds it for getMaterialResult. execute
 * keys both the ETag slot and the service on the partner id plus "material". The callback records
 * the ETag and treats a 304 as a finish with false. It passes other error responses to parseError
 * with the X-Error header, and on success stores the body before finishing with true.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.Link;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.ApiInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetPartnerMaterial extends AbstractServiceApiV2 {
    Link material;
    String partnerId;

    public GetPartnerMaterial(Context context, String partnerId) {
        super(context);
        this.partnerId = partnerId;
    }

    public void execute() {
        seteTagName(partnerId + "material");
        ApiInterface service = ServiceGeneratorV2.createService(ApiInterface.class, context, partnerId + "material");
        Call<Link> call = service.getpartnerMaterial(partnerId);
        call.enqueue(callback);

    }

    public Link getMaterialResult() {
        return material;
    }

    protected Callback<Link> callback = new Callback<Link>() {
        @Override
        public void onResponse(Call<Link> call, Response<Link> response) {
            setEtag(response.headers().get("ETag"));
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                // A 304 arrives here because Retrofit gives every non-2xx response an errorBody;
                // material is left unchanged.
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else
                   parseError(response.headers().get("X-Error"));
            } else {
                if (response.isSuccessful()) {
                    material = response.body();
                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<Link> call, Throwable t) {
            if(t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            // Any transport failure, a timeout included, finishes with false and leaves material
            // untouched.
            fireTaskFinished(false);
        }
    };
}
