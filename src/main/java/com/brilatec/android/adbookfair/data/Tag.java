/*
 * Represents one tag of an event as a Realm object whose id, color, event id and name are filled
 * by Gson from the named JSON keys, plus a group label with no JSON key annotation. Public
 * accessors route through realmGet$/realmSet$ so a managed Realm proxy serves stored values. The
 * selection flag is the exception: it is excluded from Realm and read and written directly on the
 * instance.
 */
package com.brilatec.android.adbookfair.data;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.TagRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Tag extends RealmObject implements TagRealmProxyInterface {

    @SerializedName("id")
    @PrimaryKey
    private String id;
    @SerializedName("color")
    private String color;
    /**
     * The JSON key event_id fills eventId, so the Java name differs from the wire key.
     */
    @SerializedName("event_id")
    private String eventId;
    @SerializedName("name")
    private String name;
    private String group;

    // Not persisted by Realm; selection state kept in memory only
    @Ignore
    private boolean isSelected;

    /**
     * Injects Realm's object context only for proxy instances, then clears the selection flag, so
     * a newly built instance, managed or not, starts unselected.
     */
    public Tag() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.isSelected = false;
    }

    public String getGroup() {
        return realmGet$group();
    }

    public void setGroup(String group) {
        realmSet$group(group);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getColor() {
        return realmGet$color();
    }

    public void setColor(String color) {
        realmSet$color(color);
    }

    public String getEventId() {
        return realmGet$eventId();
    }

    public void setEventId(String eventId) {
        realmSet$eventId(eventId);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    /**
     * Reads the field directly because no Realm accessor exists for this ignored field; on a
     * managed object the value lives only on this Java instance and is never written to the
     * database.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    ///// Realm method overrides

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String s) {
        id = s;
    }

    @Override
    public String realmGet$color() {
        return color;
    }

    @Override
    public void realmSet$color(String s) {
        color = s;
    }

    @Override
    public String realmGet$eventId() {
        return eventId;
    }

    @Override
    public void realmSet$eventId(String s) {
        eventId = s;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String s) {
        name = s;
    }

    @Override
    public String realmGet$group() {
        return group;
    }

    @Override
    public void realmSet$group(String s) {
        group = s;
    }
}
