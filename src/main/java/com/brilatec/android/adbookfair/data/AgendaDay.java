/*
 * Realm-stored agenda day keyed by id, holding its date as a raw string plus the owning event id.
 */
package com.brilatec.android.adbookfair.data;

import com.brilatec.android.adbookfair.util.ServerDateOnlyFormat;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class AgendaDay extends RealmObject {
    @PrimaryKey
    private String id;
    private String date;
    private String eventId;

    public AgendaDay() {
    }


    public String getId() {
        return id;
    }

    public Date getDate() {
        Date d = null;
        try {
            // A new ServerDateOnlyFormat parses the string on every call. Any exception is printed
            // and null is returned, so callers need a null check.
            d = new ServerDateOnlyFormat().parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
