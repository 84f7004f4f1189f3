/*
 * Declares paired read and write accessors for three string fields: id, eventId and date.
 */
package io.realm;

public interface AgendaDayRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$eventId();
    public String realmGet$date();
    public void realmSet$id(String value);
    public void realmSet$eventId(String value);
    public void realmSet$date(String value);
}
