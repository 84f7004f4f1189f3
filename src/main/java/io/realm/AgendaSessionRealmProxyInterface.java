/*
 * Declares the accessor contract for a session record. Each field has a realmGet$ reader and a
 * matching realmSet$ writer, with all getters listed first and the setters following in the same
 * order. Most fields are strings. The list-valued fields use Realm's RealmList, and exhibitorData
 * holds a single ExhibitorData object.
 */
package io.realm;

import com.brilatec.android.adbookfair.data.ExhibitorData;
import com.brilatec.android.adbookfair.data.RealmString;
import com.brilatec.android.adbookfair.data.SessionSpeaker;
import com.brilatec.android.adbookfair.data.SpeakerPreview;

import java.util.Date;

public interface AgendaSessionRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$eventId();
    public String realmGet$name();
    public String realmGet$location();
    public String realmGet$description();
    /**
     * trackIds keeps RealmString entries, while speakerIds and speakers_list keep SessionSpeaker
     * and SpeakerPreview objects, so the three collections do not share an element type.
     */
    public RealmList<RealmString> realmGet$trackIds();
    public RealmList<SessionSpeaker> realmGet$speakerIds();
    /**
     * The schedule appears twice: start_date and end_date are strings, and startDate and endDate
     * further down are java.util.Date values; nothing in this interface ties the two forms
     * together.
     */
    public String realmGet$start_date();
    public String realmGet$end_date();
    public String realmGet$agenda_day_id();
    public String realmGet$extraFields();
    public String realmGet$status();
    /**
     * bookmarked, hasRecommended, speakers_count and bookmark_count are primitive boolean and int
     * types, so unlike the String and object fields they can never be null.
     */
    public boolean realmGet$bookmarked();
    public boolean realmGet$hasRecommended();
    public int realmGet$speakers_count();
    public int realmGet$bookmark_count();
    public RealmList<SpeakerPreview> realmGet$speakers_list();
    public ExhibitorData realmGet$exhibitorData();
    public Date realmGet$startDate();
    public Date realmGet$endDate();
    /**
     * Each setter takes the same type its getter returns, so list fields are replaced as whole
     * RealmList values rather than element by element.
     */
    public void realmSet$id(String value);
    public void realmSet$eventId(String value);
    public void realmSet$name(String value);
    public void realmSet$location(String value);
    public void realmSet$description(String value);
    public void realmSet$trackIds(RealmList<RealmString> value);
    public void realmSet$speakerIds(RealmList<SessionSpeaker> value);
    public void realmSet$start_date(String value);
    public void realmSet$end_date(String value);
    public void realmSet$agenda_day_id(String value);
    public void realmSet$extraFields(String value);
    public void realmSet$status(String value);
    public void realmSet$bookmarked(boolean value);
    public void realmSet$hasRecommended(boolean value);
    public void realmSet$speakers_count(int value);
    public void realmSet$bookmark_count(int value);
    public void realmSet$speakers_list(RealmList<SpeakerPreview> value);
    public void realmSet$exhibitorData(ExhibitorData value);
    public void realmSet$startDate(Date value);
    public void realmSet$endDate(Date value);
}
