/*
 * Declares getter and setter pairs over the sponsor model's stored fields, so other code can read
 * or write each of them through one interface type. Most values are strings; isBookmarked,
 * is_promoted and weight are primitives, and avatar and data hold linked model objects.
 */
package io.realm;

import com.brilatec.android.adbookfair.data.Avatar;
import com.brilatec.android.adbookfair.data.ExhibitorData;

/**
 * Accessor pair for each persisted field of the sponsor model, named realmGet$ and realmSet$ plus the
 * field name.
 */
public interface SponsorV2RealmProxyInterface {
    /**
     * As a primitive boolean this flag never reads as null, and neither does is_promoted.
     */
    public boolean realmGet$isBookmarked();
    public void realmSet$isBookmarked(boolean value);
    public String realmGet$sponsor_level_id();
    public void realmSet$sponsor_level_id(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$eventId();
    public void realmSet$eventId(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    /**
     * Avatar and ExhibitorData are model types, so this pair and the data pair read and write
     * whole linked objects, not plain values.
     */
    public Avatar realmGet$avatar();
    public void realmSet$avatar(Avatar value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$headline();
    public void realmSet$headline(String value);
    public String realmGet$about();
    public void realmSet$about(String value);
    public String realmGet$website();
    public void realmSet$website(String value);
    public String realmGet$country();
    public void realmSet$country(String value);
    public String realmGet$state();
    public void realmSet$state(String value);
    public String realmGet$address();
    public void realmSet$address(String value);
    public String realmGet$city();
    public void realmSet$city(String value);
    public String realmGet$telephone();
    public void realmSet$telephone(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public ExhibitorData realmGet$data();
    public void realmSet$data(ExhibitorData value);
    /**
     * weight is a primitive int, so it never reads as null.
     */
    public int realmGet$weight();
    public void realmSet$weight(int value);
    public boolean realmGet$is_promoted();
    public void realmSet$is_promoted(boolean value);
    public String realmGet$booth_number();
    public void realmSet$booth_number(String value);
}
