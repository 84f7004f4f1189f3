/*
 * Declares the accessor contract for an attendee record. Each field has a realmGet$ reader and a
 * realmSet$ writer, with all getters first and the setters following in the same order. Profile
 * details such as names, links, type and status are plain strings. The avatar is a single Avatar
 * object, and four tag collections are RealmLists.
 */
package io.realm;

import com.brilatec.android.adbookfair.data.AttendeeTag;
import com.brilatec.android.adbookfair.data.Avatar;
import com.brilatec.android.adbookfair.data.RealmString;

public interface AttendeeV2RealmProxyInterface {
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
    public String realmGet$xtra_token();
    public String realmGet$cover_image();
    /**
     * avatar is the only single-object field; cover_image, by contrast, is kept as a String.
     */
    public Avatar realmGet$avatar();
    /**
     * Tags come in two element types: tags and user_tags hold RealmString entries, while
     * attendee_tags and network_tags hold AttendeeTag objects.
     */
    public RealmList<RealmString> realmGet$tags();
    public RealmList<AttendeeTag> realmGet$attendee_tags();
    public RealmList<AttendeeTag> realmGet$network_tags();
    public RealmList<RealmString> realmGet$user_tags();
    /**
     * weight is typed as a String rather than a number.
     */
    public String realmGet$weight();
    /**
     * is_allowing_messaging and isSearched are primitive booleans and so cannot be null, unlike
     * every other field in this interface.
     */
    public boolean realmGet$is_allowing_messaging();
    public boolean realmGet$isSearched();
    /**
     * The setters mirror the getters one for one, each taking the exact type its getter returns,
     * including whole RealmList values for the tag fields.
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
    public void realmSet$xtra_token(String value);
    public void realmSet$cover_image(String value);
    public void realmSet$avatar(Avatar value);
    public void realmSet$tags(RealmList<RealmString> value);
    public void realmSet$attendee_tags(RealmList<AttendeeTag> value);
    public void realmSet$network_tags(RealmList<AttendeeTag> value);
    public void realmSet$user_tags(RealmList<RealmString> value);
    public void realmSet$weight(String value);
    public void realmSet$is_allowing_messaging(boolean value);
    public void realmSet$isSearched(boolean value);
}
