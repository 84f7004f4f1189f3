package io.realm;

/**
 * Accessor pair for each persisted field of the tag model, named realmGet$ and realmSet$ plus the
 * field name.
 */
public interface TagRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    /**
     * color is kept as text; turning it into a colour value is left to the reader.
     */
    public String realmGet$color();
    public void realmSet$color(String value);
    public String realmGet$eventId();
    public void realmSet$eventId(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$group();
    public void realmSet$group(String value);
}
