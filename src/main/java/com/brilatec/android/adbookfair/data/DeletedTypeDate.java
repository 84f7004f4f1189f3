/*
 * Realm record that pairs a deleted-type key with an event id and a fromDate, all kept as plain
 * strings.
 */
package com.brilatec.android.adbookfair.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DeletedTypeDate extends RealmObject {

    /**
     * Only the type string is the key, so there is one row per type whatever eventId holds.
     */
    @PrimaryKey
    private String deletedType;
    private String eventId;
    private String fromDate;

    /**
     * Realm needs this no-argument constructor to build instances.
     */
    public DeletedTypeDate(){}

    public DeletedTypeDate(String deletedType,String eventId, String fromDate){
        this.deletedType = deletedType;
        this.eventId = eventId;
        this.fromDate = fromDate;
    }

    public String getDeletedType() {
        return deletedType;
    }

    public String getEventId() {
        return eventId;
    }

    public String getFromDate() {
        return fromDate;
    }
}
