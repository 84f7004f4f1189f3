/*
 * Fetches notifications, optionally narrowed by event, organization, a since marker and a
 * direction, and keeps them for the caller. The filters must be set through the setters before
 * execute, and any filter left unset is sent as null. The callback copies the reply into
 * notifications and reports through fireTaskFinished.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.NotificationFeed;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetNotificationsService extends AbstractServiceApiV2{

    /**
     * Page size sent with each request; it stays 50 unless setPerPage is called first.
     */
    protected int perPage = 50;
    protected String since,direction, eventId, organizationId;
    protected ArrayList<NotificationFeed> notifications;

    public GetNotificationsService(Context context) {
        super(context);
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setSince(String since) {
        this.since = since;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void execute() {
        // Only perPage and the four filters are sent; no page number is passed.
        ServiceGeneratorV2.createService(GetUserActivitiesInterface.class, context,"").
                getNotifications(perPage,eventId,organizationId,since,direction).enqueue(callback);
    }

    Callback<List<NotificationFeed>> callback = new Callback<List<NotificationFeed>>() {
        @Override
        public void onResponse(Call<List<NotificationFeed>> call, Response<List<NotificationFeed>> response) {
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody()==null) {
                if (response.isSuccessful()){
                    // The reply list is copied into a new ArrayList, which replaces any earlier
                    // result.
                    notifications = new ArrayList<>(response.body());
                    fireTaskFinished(true);
                }
            } else {
                // A 304 arrives here as an unsuccessful response and reports false without calling
                // parseError; other errors go to parseError with the X-Error header.
                if (response.code()== 304)
                    fireTaskFinished(false);
                else
                    parseError(response.headers().get("X-Error"));
            }
        }

        @Override
        public void onFailure(Call<List<NotificationFeed>> call, Throwable t) {
            // Every network failure reports false, with no logging.
            fireTaskFinished(false);
        }
    };

    public ArrayList<NotificationFeed> getNotifications() {
        return notifications;
    }
}
