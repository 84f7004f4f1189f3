/*
 * Base for services that turn a raw ResponseBody into a subclass-built JSONResponseClassV2. On a
 * normal response, the body is decompressed when marked gzip and joined into one string. That
 * string goes to getResponseObject and then to parseResponse, and the TaskCallBack learns the
 * outcome. Error bodies also go through getResponseObject, so jsonResponse holds the server's
 * message; it is shown as a toast for every code except 500. statusErrorFlag keeps the HTTP code
 * for callers after a false result.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.io.CallFlags;
import com.brilatec.android.adbookfair.io.JSONResponseClassV2;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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

public abstract class AbstractServiceV2 implements CallFlags {


    protected boolean addToCache;
    /**
     * Set by getResponseObject on both the error and the success path; getStatusMessage reads it.
     */
    protected JSONResponseClassV2 jsonResponse;
    protected User loggedIn;
    protected String loggedInUser;
    protected int statusErrorFlag;

    protected Context context;

    private TaskCallBack callBack;


    protected Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Only non-2xx responses with an error body come here; all other responses are read as
            // a normal body.
            if (response != null && !response.isSuccessful() && response.errorBody() != null) {

                try {
                    // bytes() consumes the error body, and new String decodes it with the platform
                    // default charset.
                    String message = new String(response.errorBody().bytes());

                    // The error text is parsed by the subclass like a normal response, so
                    // getStatusMessage can return the server's message.
                    getResponseObject(message);
                    statusErrorFlag = response.code();

                    // A 404 with a parsed message shows that message, while a 500 only sets the
                    // flag to 500 and shows nothing.
                    if (statusErrorFlag != 500) {
                        Toast.makeText(context, getStatusMessage(), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every error response finishes the task as failed, even when parsing threw.
                fireTaskFinished(false);
            } else {

                StringBuilder stringBuilder = new StringBuilder();
                try {
                    Headers headers = response.headers();

                    BufferedReader reader;
                    // Header lookup ignores name case and the value is lowercased; a list such as
                    // "gzip, br" is not treated as gzip.
                    boolean gZip = headers.get("content-encoding") != null && headers.get("content-encoding").toLowerCase().equals("gzip");
                    // With a null body nothing is read and result stays empty, so parseResponse is
                    // skipped while the task still finishes true.
                    if (response.body() != null) {
                        if (gZip) {
                            GZIPInputStream gzipInputStream = new GZIPInputStream(response.body().byteStream());
                            reader = new BufferedReader(new InputStreamReader(gzipInputStream));
                        } else {
                            reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));

                        }
                        try {
                            String line;
                            // readLine strips line breaks, so the lines {"a": and 1} join into
                            // {"a":1}.
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A read failure fails the task and returns before any parsing.
                            fireTaskFinished(false);
                            return;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    fireTaskFinished(false);
                    return;
                }
                String result = "";
                try {

                    result = stringBuilder.toString();

                    // An exception from the subclass is only logged; statusErrorFlag is then left
                    // unset and parseResponse still runs.
                    getResponseObject(result);

                    statusErrorFlag = response.code();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                try {
                    // Empty text skips parsing but counts as success; an exception from
                    // parseResponse reports failure.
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
            // Timeouts only get their own log tag; every transport failure fails the task.
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
            t.printStackTrace();
        }


    };

    public AbstractServiceV2(Context context) {
        this.context = context;
        // The application context must be a BrilatecApplication with a logged-in user, because
        // getId is called on it directly.
        loggedIn = ((BrilatecApplication) this.context.getApplicationContext()).getLoggedInUser();
        loggedInUser = loggedIn.getId();
    }

    /**
     * Receives the error body text for non-2xx responses and the decoded body, possibly empty,
     * otherwise; getStatusMessage stays empty unless this sets jsonResponse.
     */
    protected abstract void getResponseObject(String result);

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


    public synchronized void setTaskCallbackListener(TaskCallBack taskCallback) {
        callBack = taskCallback;
    }

    /**
     * Synchronized together with the setter; when no listener is set, the outcome is dropped.
     */
    protected synchronized void fireTaskFinished(boolean status) {
        if (callBack != null) {
            callBack.TaskCallBack(status);
        }
    }

    public void setAddToCache(boolean addToCache) {
        this.addToCache = addToCache;
    }
}
