/*
 * Looks up an email address through the V2 API and keeps the raw reply text in result. Unlike the
 * other V2 services here, execute passes a literal instead of getEtag() when creating the client.
 * Its callback also does not store the response ETag.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindEmailService extends AbstractServiceApiV2 {

    String email;

    private String result;

    public FindEmailService(Context context, final String email
                            ) {
        super(context);
        this.email = email;


    }

    public void execute() {


        GetEventsInterface client =
                ServiceGeneratorV2.createService(
                        GetEventsInterface.class, context, "");
        Call<ResponseBody> call = client.FindEmail(email);

        call.enqueue(callback);

    }

    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            // Error responses other than 304 go to parseError, which this class overrides with an
            // empty body, so no completion fires for them.
            if(UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody()!=null){
                if(response.code()==304){

                    fireTaskFinished(false);

                }
                else{

                    parseError(response.headers().get("X-Error"));

                }
            }else {
                if(response.isSuccessful()) {
                    try {
                        // Reading the body can throw. Any exception is ignored and the task still
                        // finishes with true, leaving result null.
                        result = response.body().string();
                    }catch (Exception e){

                    }
                    fireTaskFinished(true);
                }
            }

        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            fireTaskFinished(false);
        }
    };

    @Override
    protected void parseError(String error) {

    }

}
