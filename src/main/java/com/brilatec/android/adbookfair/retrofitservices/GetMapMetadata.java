/*
 * Downloads map metadata for a uid as raw text and saves it to the app's private file
 * mapmetadata.json. execute sets the ETag name before it reads the ETag for the request. The
 * callback records the reply's ETag, reads the body into one string, writes that string to the
 * file and reports through fireTaskFinished. The JSON is kept in the json field and on disk, and
 * no getter returns it.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.ApiInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetMapMetadata extends AbstractServiceApiV2 {

    String uid;
    String json;

    public GetMapMetadata(Context context, String uid) {
        super(context);
        this.uid = uid;
    }



    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // setEtag runs on every reply, including 304 and error replies.
            setEtag(response.headers().get("ETag"));
                if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody()==null) {

                    if (response.isSuccessful()) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                        StringBuilder out = new StringBuilder();
                        String line;

                        try {
                            // readLine drops line terminators, so the lines are joined with no
                            // separator; the JSON stays valid because JSON strings cannot hold raw
                            // line breaks.
                            while ((line = reader.readLine()) != null) {
                                out.append(line);
                            }
                        } catch (IOException e) {
                            // On a read error nothing is written to the file and failure is reported.
                            e.printStackTrace();
                            fireTaskFinished(false);
                            return;
                        }

                        json = out.toString();

                        if (json!=null)
                            addDataToJsonFile();


                        // Reached even when writing the file fails, because addDataToJsonFile only
                        // prints its exceptions.
                        fireTaskFinished(true);
                    }
                } else {
                    // Errors, including 304, are reported as not finished successfully.
                    fireTaskFinished(false);
                }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            fireTaskFinished(false);
            t.printStackTrace();
        }
    };

    public void execute() {
        seteTagName("mapmetadata");
        ServiceGeneratorV2.createService(ApiInterface.class, context, getEtag()).getMapMetadata(uid).enqueue(callback);
    }

    void addDataToJsonFile(){
        try {
            // MODE_PRIVATE replaces any existing file, so the file holds only the latest download.
            FileOutputStream os = context.openFileOutput("mapmetadata.json", Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(json.getBytes());
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
