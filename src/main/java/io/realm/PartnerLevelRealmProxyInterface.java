/*
 * Declares the String accessor pairs for a partner level's id, color, name and event id, which
 * Realm's proxy class implements against stored columns.
 */
package io.realm;

public interface PartnerLevelRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$color();
    public void realmSet$color(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$eventId();
    public void realmSet$eventId(String value);
}
