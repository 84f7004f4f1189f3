/*
 * Fetches the tags of one group for an event and, when caching is on, replaces that group's stored
 * tags in Realm. execute requests page 1 with 50 tags per page. The callback keeps the body in
 * tags and calls saveTags when it is non-null. getCachedResult reads back tags filtered by both
 * eventId and group.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.Tag;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetTagsService extends AbstractServiceApiV2  {

    protected List<Tag> tags;
    private String eventId, groupName;

    public GetTagsService(Context context, String eventId, String group) {
        super(context);
        this.eventId = eventId;
        this.groupName = group;
    }

    Callback<List<Tag>> callback = new Callback<List<Tag>>() {
        @Override
        public void onResponse(Call<List<Tag>> call, Response<List<Tag>> response) {
            setEtag(response.headers().get("ETag"));
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code"))
                    || response.errorBody() != null) {
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            } else {
                if (response.isSuccessful()) {
                    tags = response.body();

                    if(addToCache) {
                        if(tags != null)
                            saveTags(tags);
                    }

                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<List<Tag>> call, Throwable t) {
            fireTaskFinished(false);
        }
    };

    public void execute() {
        seteTagName(eventId + "/tags");
        // Page and page size are fixed at 1 and 50, so only the first page of up to 50 tags is
        // requested on each call.
        ServiceGeneratorV2
                .createService(GetEventsInterface.class, context, getEtag())
                .getTags(eventId, groupName,1, 50)
                .enqueue(callback);
    }


    public List<Tag> getTags() {
        return tags;
    }


    public List<Tag> getCachedResult(){
        List<Tag> tags = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance()
                .where(Tag.class)
                .equalTo("eventId", eventId)
                .equalTo("group", groupName)
                .findAll();
        return new ArrayList<>(tags);
    }


    /**
     * In one transaction, deletes every stored tag whose group equals groupName, across all events
     * because eventId is not part of the delete, then upserts each given tag with its group set to
     * groupName. Example: if cached group G holds 5 tags and the response has 3, the group ends
     * with those 3.
     */
    public void saveTags(List<Tag> tags){

        Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();
        //we need to replace all tags of this group
        RealmResults<Tag> tagsInGroup = realm.where(Tag.class).equalTo("group", groupName)
                .findAll();
        tagsInGroup.deleteAllFromRealm();

        for(int i = 0; i < tags.size(); i++){
               Tag tag = tags.get(i);
                // The group is set before the upsert so that getCachedResult, which filters on
                // group, finds the saved tags.
                tag.setGroup(groupName);
                realm.copyToRealmOrUpdate(tag);
        }
        realm.commitTransaction();

    }
}
