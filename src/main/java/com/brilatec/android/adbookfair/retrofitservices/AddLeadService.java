/*
 * Sends a lead to GetEventsInterface.addLead, built from a scanned QR value, a user id and
 * optional notes. The returned Lead is kept for getLead once the listener hears true. The request
 * carries the ETag stored under eTagName. Each response's ETag header is saved back when
 * addToCache is on.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.Lead;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddLeadService extends AbstractServiceApiV2 {

    Callback<Lead> callback = new Callback<Lead>() {
        @Override
        public void onResponse(Call<Lead> call, Response<Lead> response) {
            // Saved before the outcome is checked, so error and 304 responses store their ETag
            // header as well.
            setEtag(response.headers().get("ETag"));
            // An X-Error-Code header sends even a 2xx response here; a 304 fails without a toast,
            // and other codes toast the X-Error header.
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                if (response.code() == 304)//not modified
                    fireTaskFinished(false);
                else
                    parseError(response.headers().get("X-Error"));

            } else if (response.isSuccessful()) {
                // Only this path sets lead, so getLead stays null after any failure.
                lead = response.body();
                fireTaskFinished(true);
            }
        }

        @Override
        public void onFailure(Call<Lead> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    private String userId;
    private String qrScanValue;
    private String notes;

    private Lead lead;

    /**
     * leaderId becomes the user id sent to addLead; setUserId can replace it before execute.
     */
    public AddLeadService(Context context, String leaderId, String qrScanValue) {
        super(context);
        this.userId = leaderId;
        this.qrScanValue = qrScanValue;
    }

    /**
     * Sends the current userId, qrScanValue and notes, so setters must run first; notes is null
     * unless setNotes was called.
     */
    public void execute() {

        GetEventsInterface retrofitInterface = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag());

        Call<Lead> call = retrofitInterface.addLead(userId, qrScanValue, notes);
        call.enqueue(callback);
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Lead getLead() {
        return lead;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
