package io.realm;

/**
 * Accessor pair for each persisted field of the weather model, named realmGet$ and realmSet$ plus the
 * field name.
 */
public interface WeatherRealmProxyInterface {
    /**
     * All four fields are Strings, so each can be null.
     */
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$main();
    public void realmSet$main(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$icon();
    public void realmSet$icon(String value);
}
