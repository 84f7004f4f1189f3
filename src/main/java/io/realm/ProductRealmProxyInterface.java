/*
 * Declares Realm accessor pairs for a product's id, title, url, icon color and icon unicode, all
 * Strings, backed by Realm's proxy class.
 */
package io.realm;

public interface ProductRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$icon_color();
    public void realmSet$icon_color(String value);
    public String realmGet$icon_unicode();
    public void realmSet$icon_unicode(String value);
}
