/*
 * Holds one sponsor or exhibitor of an event as a Realm object keyed by id, with contact and
 * address strings, a linked Avatar, a linked ExhibitorData, a weight, a promotion flag, a booth
 * number and a sponsor level id. Every public getter and setter goes through its realmGet$ or
 * realmSet$ method. A managed Realm proxy overrides those methods and serves the stored values,
 * while an unmanaged instance uses its own fields. Three helpers build display values from those
 * same accessors: a map string from the linked data, a search string from name and headline, and a
 * logo URL from the avatar.
 */
package com.brilatec.android.adbookfair.data;

import io.realm.RealmObject;
import io.realm.SponsorV2RealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class SponsorV2 extends RealmObject implements SponsorV2RealmProxyInterface {

    /**
     * Realm primary key, so every stored sponsor row has a distinct id.
     */
    @PrimaryKey
    private String id;
    private String eventId;
    private String name;
    /**
     * Linked Avatar row; getLogoUrl reads its large image and falls back to an empty string when
     * this is null.
     */
    private Avatar avatar;
    private String type;
    private String headline;
    private String about;
    private String website;
    private String country;
    private String state;
    private String address;
    private String city;
    private String telephone;
    private String email;
    /**
     * Linked ExhibitorData row; getTMap reads its tmap field and falls back to an empty string
     * when this is null.
     */
    private ExhibitorData data;
    private int weight;
    private boolean is_promoted;
    private String booth_number;
    private String sponsor_level_id;

    private boolean isBookmarked;

    /**
     * Only a Realm proxy instance passes the instanceof test and gets its object context injected;
     * a plain new SponsorV2() skips the call and starts as an unmanaged object with default field
     * values.
     */
    public SponsorV2() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns the linked data's tmap, or an empty string when no data is linked; a null tmap
     * inside linked data is returned as null. realmGet$data() is called twice, once to test and
     * once to read, so on a managed object both calls read the stored link.
     */
    public String getTMap() {
        if (realmGet$data() != null) {
            return realmGet$data().tmap;
        } else {
            return "";
        }
    }

    public boolean isBookmarked() {
        return realmGet$isBookmarked();
    }

    public void setBookmarked(boolean bookmarked) {
        realmSet$isBookmarked(bookmarked);
    }

    public String getCountry() {
        return realmGet$country();
    }

    public String getAddress() {
        return realmGet$address();
    }

    public String getState() {
        return realmGet$state();
    }

    public String getCity() {
        return realmGet$city();
    }

    public String getEventId() {
        return realmGet$eventId();
    }

    public void setEventId(String eventId) {
        realmSet$eventId(eventId);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public boolean is_promoted() {
        return realmGet$is_promoted();
    }

    public void setIs_promoted(boolean is_promoted) {
        realmSet$is_promoted(is_promoted);
    }

    public String getAbout() {
        return realmGet$about();
    }

    public void setAbout(String about) {
        realmSet$about(about);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getTelephone() {
        return realmGet$telephone();
    }

    public void setTelephone(String telephone) {
        realmSet$telephone(telephone);
    }

    public String getWebsite() {
        return realmGet$website();
    }

    public void setWebsite(String website) {
        realmSet$website(website);
    }

    public String getBooth_number() {
        return realmGet$booth_number();
    }

    public void setBooth_number(String booth_number) {
        realmSet$booth_number(booth_number);
    }

    public int getWeight() {
        return realmGet$weight();
    }

    public void setWeight(int weight) {
        realmSet$weight(weight);
    }

    public String getHeadline() {
        return realmGet$headline();
    }

    public void setHeadline(String headline) {
        realmSet$headline(headline);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getSponsor_level_id() {
        return realmGet$sponsor_level_id();
    }

    public void setSponsor_level_id(String sponsor_level_id) {
        realmSet$sponsor_level_id(sponsor_level_id);
    }

    /**
     * Joins name and headline with one space, e.g. "Acme" and "Press" give "Acme Press"; string
     * concatenation turns a null part into the text null, so a missing headline gives "Acme null".
     */
    public String getSearchableText() {
        return realmGet$name() + " " + realmGet$headline();
    }

    /**
     * Returns the avatar's large image URL, or an empty string when no avatar is linked; whatever
     * getLarge returns, null included, is passed on unchanged.
     */
    public String getLogoUrl() {
        return realmGet$avatar() != null ? realmGet$avatar().getLarge() : "";
    }

    /** Realm override methods */
    @Override
    public boolean realmGet$isBookmarked() {
        // These bodies touch only the Java fields; a managed proxy subclass overrides them with
        // database reads and writes, so logic added here would not run for stored objects.
        return isBookmarked;
    }

    @Override
    public void realmSet$isBookmarked(boolean b) {
        isBookmarked = b;
    }

    @Override
    public String realmGet$sponsor_level_id() {
        return sponsor_level_id;
    }

    @Override
    public void realmSet$sponsor_level_id(String s) {
        sponsor_level_id = s;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String s) {
        id = s;
    }

    @Override
    public String realmGet$eventId() {
        return eventId;
    }

    @Override
    public void realmSet$eventId(String s) {
        eventId = s;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String s) {
        name = s;
    }

    @Override
    public Avatar realmGet$avatar() {
        return avatar;
    }

    @Override
    public void realmSet$avatar(Avatar a) {
        avatar = a;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(String s) {
        type = s;
    }

    @Override
    public String realmGet$headline() {
        return headline;
    }

    @Override
    public void realmSet$headline(String s) {
        headline = s;
    }

    @Override
    public String realmGet$about() {
        return about;
    }

    @Override
    public void realmSet$about(String s) {
        about = s;
    }

    @Override
    public String realmGet$website() {
        return website;
    }

    @Override
    public void realmSet$website(String s) {
        website = s;
    }

    @Override
    public String realmGet$country() {
        return country;
    }

    @Override
    public void realmSet$country(String s) {
        country = s;
    }

    @Override
    public String realmGet$state() {
        return state;
    }

    @Override
    public void realmSet$state(String s) {
        state = s;
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public void realmSet$address(String s) {
        address = s;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public void realmSet$city(String s) {
        city = s;
    }

    @Override
    public String realmGet$telephone() {
        return telephone;
    }

    @Override
    public void realmSet$telephone(String s) {
        telephone = s;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public void realmSet$email(String s) {
        email = s;
    }

    @Override
    public ExhibitorData realmGet$data() {
        return data;
    }

    @Override
    public void realmSet$data(ExhibitorData exhibitorData) {
        data = exhibitorData;
    }

    @Override
    public int realmGet$weight() {
        return weight;
    }

    @Override
    public void realmSet$weight(int i) {
        weight = i;
    }

    @Override
    public boolean realmGet$is_promoted() {
        return is_promoted;
    }

    @Override
    public void realmSet$is_promoted(boolean b) {
        is_promoted = b;
    }

    @Override
    public String realmGet$booth_number() {
        return booth_number;
    }

    @Override
    public void realmSet$booth_number(String s) {
        booth_number = s;
    }
}
