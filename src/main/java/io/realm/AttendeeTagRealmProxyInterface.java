/*
 * Declares paired accessors for six string fields of a tag record, which holds an attendee_id
 * alongside its own id, eventId, name, color and group.
 */
package io.realm;

public interface AttendeeTagRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$eventId();
    public String realmGet$name();
    public String realmGet$attendee_id();
    public String realmGet$color();
    public String realmGet$group();
    public void realmSet$id(String value);
    public void realmSet$eventId(String value);
    public void realmSet$name(String value);
    public void realmSet$attendee_id(String value);
    public void realmSet$color(String value);
    public void realmSet$group(String value);
}
