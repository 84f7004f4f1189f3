/*
 * Searches an event's agenda sessions by name, one page at a time, optionally filtered by a status
 * string. It keeps the matching AgendaSession list for getAgendaSessions. execute sends eventId,
 * keyword, status, page and perPage. The callback stores the list and signals true on success,
 * signals false on a 304 or a network failure, and passes other errors to parseError with their
 * X-Error header.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchSessionByName extends AbstractServiceApiV2 {

    /**
     * STATUS_ALIVE and STATUS_ALL are the values meant for the status argument of the six-argument
     * constructor.
     */
    public static final String STATUS_ALIVE = "live";

    public static final String STATUS_ALL = "all";

    /**
     * Stays STATUS_ALL when the five-argument constructor is used.
     */
    private String status = STATUS_ALL;

    private String eventId;
    private String keyword;
    /**
     * Both constructors overwrite these fields, so 1 and 20 are only the field initialisers.
     */
    private int page = 1,perPage = 20;
    private ArrayList<AgendaSession> agendaSessions;

    public SearchSessionByName(Context context, String eventId, String keyword,int page ,int perPage) {
        super(context);

        this.eventId = eventId;
        this.keyword = keyword;
        this.page = page;
        this.perPage = perPage;
    }


    public SearchSessionByName(Context context, String eventId, String keyword,String status,int page ,int perPage) {
        super(context);

        this.eventId = eventId;
        this.keyword = keyword;
        this.status = status;
        this.page = page;
        this.perPage = perPage;
    }

    public void execute() {
        // An empty string is passed where the attendee search passes its saved ETag.
        GetEventsInterface gei = ServiceGeneratorV2.createService(GetEventsInterface.class, context,"");
        Call<List<AgendaSession>> call = gei.searchBySessionName(eventId, keyword,status,page,perPage);
        call.enqueue(callback);
    }

    public ArrayList<AgendaSession> getAgendaSessions() {
        return agendaSessions;
    }

    Callback<List<AgendaSession>> callback = new Callback<List<AgendaSession>>() {
        @Override
        public void onResponse(Call<List<AgendaSession>> call, Response<List<AgendaSession>> response) {
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    // The body is copied into an ArrayList. agendaSessions stays null until a
                    // successful response arrives.
                    agendaSessions = new ArrayList<>(response.body());
                    fireTaskFinished(true);
                }
            } else {
                if (response.code() == 304) {
                    fireTaskFinished(false);

                } else {
                    parseError(response.headers().get("X-Error"));
                }
            }
        }

        @Override
        public void onFailure(Call<List<AgendaSession>> call, Throwable t) {
            fireTaskFinished(false);
        }
    };
}
