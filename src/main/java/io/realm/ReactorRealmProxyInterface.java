/*
 * Declares Realm accessor pairs for a reactor record: id, names, creation times, type, company,
 * url, unicode and title, plus an Avatar. Every value except the avatar is a String, and Realm's
 * proxy class stores each pair in its table.
 */
package io.realm;

import com.brilatec.android.adbookfair.data.Avatar;

public interface ReactorRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$fullName();
    public void realmSet$fullName(String value);
    /**
     * Creation time appears twice, as createdAtTimestamp and createdAt, both Strings, and nothing
     * here ties one to the other.
     */
    public String realmGet$createdAtTimestamp();
    public void realmSet$createdAtTimestamp(String value);
    public Avatar realmGet$avatar();
    public void realmSet$avatar(Avatar value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$company();
    public void realmSet$company(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$unicode();
    public void realmSet$unicode(String value);
    public String realmGet$createdAt();
    public void realmSet$createdAt(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
}
