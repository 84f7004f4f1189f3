/*
 * Declares accessor pairs for an attendee record with an image. It has the same profile strings,
 * Avatar object, user_tags list, weight and isSearched flag as AttendeeV2RealmProxyInterface. It
 * lacks xtra_token, is_allowing_messaging and the tags, attendee_tags and network_tags lists.
 * Getters come first, and the setters follow in the same order.
 */
package io.realm;

import com.brilatec.android.adbookfair.data.Avatar;
import com.brilatec.android.adbookfair.data.RealmString;

public interface AttendeeWithImageRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$eventId();
    public String realmGet$attendee_id();
    public String realmGet$user_id();
    public String realmGet$username();
    public String realmGet$email();
    public String realmGet$full_name();
    public String realmGet$title();
    public String realmGet$company();
    public String realmGet$biography();
    public String realmGet$born_at();
    public String realmGet$website_url();
    public String realmGet$facebook_url();
    public String realmGet$twitter_username();
    public String realmGet$linkedin_url();
    public String realmGet$type();
    public String realmGet$status();
    public String realmGet$cover_image();
    /**
     * avatar is the only non-list object field, while cover_image is a plain String.
     */
    public Avatar realmGet$avatar();
    /**
     * user_tags is the only collection here and holds RealmString entries.
     */
    public RealmList<RealmString> realmGet$user_tags();
    public String realmGet$weight();
    /**
     * isSearched is the sole primitive field, so it alone cannot be null.
     */
    public boolean realmGet$isSearched();
    /**
     * Each setter takes the type its getter returns, so user_tags is replaced as a whole
     * RealmList.
     */
    public void realmSet$id(String value);
    public void realmSet$eventId(String value);
    public void realmSet$attendee_id(String value);
    public void realmSet$user_id(String value);
    public void realmSet$username(String value);
    public void realmSet$email(String value);
    public void realmSet$full_name(String value);
    public void realmSet$title(String value);
    public void realmSet$company(String value);
    public void realmSet$biography(String value);
    public void realmSet$born_at(String value);
    public void realmSet$website_url(String value);
    public void realmSet$facebook_url(String value);
    public void realmSet$twitter_username(String value);
    public void realmSet$linkedin_url(String value);
    public void realmSet$type(String value);
    public void realmSet$status(String value);
    public void realmSet$cover_image(String value);
    public void realmSet$avatar(Avatar value);
    public void realmSet$user_tags(RealmList<RealmString> value);
    public void realmSet$weight(String value);
    public void realmSet$isSearched(boolean value);
}
