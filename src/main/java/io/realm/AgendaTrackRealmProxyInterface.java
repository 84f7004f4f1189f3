/*
 * Declares getter and setter pairs for a track's four string fields, including a color_code kept
 * as text.
 */
package io.realm;

public interface AgendaTrackRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$eventId();
    public String realmGet$name();
    public String realmGet$color_code();
    public void realmSet$id(String value);
    public void realmSet$eventId(String value);
    public void realmSet$name(String value);
    public void realmSet$color_code(String value);
}
