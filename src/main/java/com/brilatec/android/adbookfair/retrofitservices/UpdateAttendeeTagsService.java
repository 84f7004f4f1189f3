/*
 * Replaces an attendee's tags within one named group through the V2 API and keeps the tag list the
 * server sends back. The callback stores the converted list on success. getResult sets the group
 * name on each returned tag before handing the list out, so every tag in the result carries the
 * group that was requested.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.data.AttendeeTag;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateAttendeeTagsService extends AbstractServiceApiV2 {
    private ArrayList<AttendeeTag> result;
    private String groupName;
    private String attendeeId;
    private ArrayList<String> tags;

    public UpdateAttendeeTagsService(Context context, String id, ArrayList<String> updatedTags, String groupName) {
        super(context);
        this.attendeeId = id;
        tags = updatedTags;
        this.groupName = groupName;
    }

    public void execute() {
        Call<ArrayList<AttendeeTag>> call = ServiceGeneratorV2.createService(GetEventsInterface.class, context, "").updateTags(attendeeId, tags, groupName);
        call.enqueue(callback);
    }

    Callback<ArrayList<AttendeeTag>> callback = new Callback<ArrayList<AttendeeTag>>() {
        @Override
        public void onResponse(Call<ArrayList<AttendeeTag>> call, Response<ArrayList<AttendeeTag>> response) {
            if( UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code"))
                    || response.errorBody() != null){
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            }else {
                if (response.isSuccessful()) {
                    result = response.body();
                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<ArrayList<AttendeeTag>> call, Throwable t) {
            fireTaskFinished(false);
        }
    };

    /**
     * Call only after a successful finish: result is assigned only in the success branch, and the
     * loop reads its size. Each call sets the group again on the same list objects, so repeated
     * calls just reassign the same value.
     */
    public ArrayList<AttendeeTag> getResult() {
        for (int i = 0; i < result.size(); i++) {
            result.get(i).setGroup(groupName);
        }
        return result;
    }
}
