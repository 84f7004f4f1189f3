/*
 * Base for services whose Retrofit calls return a raw ResponseBody. A shared callback reads the
 * body, decompressing it when the content-encoding header says gzip, and joins it into one string.
 * It passes that string to the subclass's getResponseObject, then to parseResponse, and reports
 * the outcome through the registered TaskCallBack. Error responses are decoded as a RetrofitError,
 * whose status message is shown as a toast. The HTTP code is kept in statusErrorFlag on both
 * paths. getStatusMessage reads jsonResponse, which subclasses fill, and returns an empty string
 * while it is null.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.RetrofitError;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.io.CallFlags;
import com.brilatec.android.adbookfair.io.JSONResponseClass;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.zip.GZIPInputStream;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Abstract class for services
 * <p>
 * Reads the (optionally gzipped) response body and hands it to the subclass for parsing
 **/

public abstract class AbstractService implements CallFlags {


    protected boolean addToCache;
    protected JSONResponseClass jsonResponse;
    protected User loggedIn;
    protected String loggedInUser;
    /**
     * HTTP code of the last handled response; it keeps its earlier value, initially 0, when
     * reading the body fails before it is assigned.
     */
    protected int statusErrorFlag;

    protected Context context;

    private TaskCallBack callBack;


    /**
     * Subclasses pass this to Call.enqueue; for each call, Retrofit invokes either onResponse or
     * onFailure.
     */
    protected Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Only non-2xx responses that carry an error body take this branch; any other
            // response, including a successful one with a null body, goes to the reading branch.
            if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                try {
                    Gson gson =  new GsonBuilder()
                            .create();
                    RetrofitError mError= new RetrofitError();
                    try {
                        // string() consumes the error body, so it can be read only this once; the
                        // parsed status message becomes the toast text.
                        mError = gson.fromJson(response.errorBody().string(),RetrofitError.class);
                        Toast.makeText(context, mError.getStatus().getMessage(), Toast.LENGTH_SHORT).show();

                    } catch (IOException e) {
                        //error body could not be read
                    }

                    int statusCode = response.code();
                    // Recorded so callers can check getStatusErrorFlag after a false result.
                    statusErrorFlag = statusCode;
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // An error response always ends the task as failed, whatever was parsed.
                fireTaskFinished(false);
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    Headers headers = response.headers();

                    BufferedReader reader;
                    // OkHttp header lookup ignores name case, and the value is lowercased, so
                    // "GZIP" matches; a list value such as "gzip, br" does not.
                    boolean gZip = headers.get("content-encoding") != null && headers.get("content-encoding").toLowerCase().equals("gzip");
                    // A missing body reads as empty text, so parseResponse is skipped below but
                    // the task still finishes true.
                    if (response.body() == null) {
                        reader = new BufferedReader(new StringReader(""));
                    } else if (gZip) {
                        // The GZIPInputStream constructor reads the gzip header and throws
                        // IOException if the data is not gzip; the outer catch turns that into
                        // failure.
                        GZIPInputStream gzipInputStream = new GZIPInputStream(response.body().byteStream());
                        reader = new BufferedReader(new InputStreamReader(gzipInputStream));
                    } else {
                        reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));

                    }
                    try {
                        String line;
                        // readLine drops line breaks, so a body made of the two lines {"a": and 1}
                        // becomes {"a":1}.
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Ends the task as failed and returns so the success path below never
                        // runs.
                        fireTaskFinished(false);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    fireTaskFinished(false);
                    return;
                }
                String result="";
                try {
                     result = stringBuilder.toString();
                    Log.i("result",result);

                    // The subclass builds its response object from the text first; an exception
                    // here is only logged, and parseResponse still runs afterwards.
                    getResponseObject(result);

                    statusErrorFlag = response.code();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                try {
                    // Empty text skips parsing but still counts as success; an exception from
                    // parseResponse turns the outcome into failure.
                    if (UtilFunctions.stringIsNotEmpty(result)) {
                        parseResponse();
                    }
                    fireTaskFinished(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    fireTaskFinished(false);
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Timeouts are only logged under their own tag; every transport failure ends the task
            // as failed.
            if (t instanceof SocketTimeoutException) {

                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            fireTaskFinished(false);
            t.printStackTrace();
        }
    };

    public AbstractService(Context context) {
        this.context = context;
        // The application context must be a BrilatecApplication with a logged-in user, since getId
        // is called on the result directly.
        loggedIn = ((BrilatecApplication) this.context.getApplicationContext()).getLoggedInUser();
        loggedInUser = loggedIn.getId();
    }

    /**
     * Receives the whole decoded body text, possibly empty, before parseResponse runs; it is not
     * called on the error path.
     */
    protected abstract void getResponseObject(String result);

    /**
     * Runs only when the body text is non-empty; a thrown exception makes the task report failure.
     */
    protected abstract void parseResponse() throws JSONException, ParseException;

    public int getStatusErrorFlag() {
        return statusErrorFlag;
    }

    public String getStatusMessage() {
        if (jsonResponse != null)
            return jsonResponse.getStatusMessage();
        else
            return "";
    }


    /**
     * Both this setter and fireTaskFinished are synchronized on the instance; when no listener is
     * set, the outcome is dropped.
     */
    public synchronized void setTaskCallbackListener(TaskCallBack taskCallback) {
        callBack = taskCallback;
    }

    protected synchronized void fireTaskFinished(boolean status) {
        if (callBack != null) {
            callBack.TaskCallBack(status);
        }
    }
    public void setAddToCache(boolean addToCache) {
        this.addToCache = addToCache;
    }
}
