/*
 * Realm-stored agenda session that Gson also fills, mapping the JSON keys speakers, data and
 * speakers_count onto fields. Start and end arrive as ISO date-time strings. setStartDate and
 * setEndDate parse them with Joda-Time into cached Date fields, and the date getters fall back to
 * parsing the strings while the cache is empty. The formatted-text methods reparse the strings
 * with a fixed SimpleDateFormat pattern. The live, ended and buffer checks compare the device's
 * current time against the date getters, so the dates each check uses have to parse.
 */
package com.brilatec.android.adbookfair.data;

import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.DisplayDateFormat;
import com.brilatec.android.adbookfair.util.DisplayTimeFormat;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.format.ISODateTimeFormat;

public class AgendaSession extends RealmObject {
    @PrimaryKey
    String id;
    String name;
    String location;
    String description;
    String agenda_day_id;

    /**
     * The annotation pins the JSON key to speakers_count even though the field name already
     * matches; the getter exposes it as getSpeakersCount.
     */
    @SerializedName("speakers_count")
    int speakers_count;
    String start_date;
    String end_date;
    String eventId;
    boolean hasRecommended;

    String extraFields;
    Date startDate, endDate;
    @Ignore
    public boolean selected;

    boolean bookmarked;

    /**
     * Filled from the JSON key data; getTMap reads its tmap field.
     */
    @SerializedName("data")
    ExhibitorData exhibitorData;

    RealmList<RealmString> trackIds;

    public RealmList<SessionSpeaker> speakerIds;

    /**
     * Filled from the JSON key speakers, kept separately from speakerIds.
     */
    @SerializedName("speakers")
    public RealmList<SpeakerPreview> speakers_list;

    private String status;

    public AgendaSession() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getSpeakersCount() {
        return speakers_count;
    }

    public void setSpeakersCount(int speakersCount) {
        this.speakers_count = speakersCount;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmark) {
        bookmarked = bookmark;
    }

    public boolean isHasRecommended() {
        return hasRecommended;
    }

    public void setHasRecommended(boolean hasRecommended) {
        this.hasRecommended = hasRecommended;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getId() {
        return id;
    }

    public RealmList<RealmString> getTrackIds() {
        return trackIds;
    }

    public void setTrackIds(RealmList<RealmString> trackIds) {
        this.trackIds = trackIds;
    }

    public int getBookmark_count() {
        return bookmark_count;
    }

    int bookmark_count;

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getAgenda_day_id() {
        return agenda_day_id;
    }

    public String getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(String extraFields) {
        this.extraFields = extraFields;
    }

    /**
     * Must succeed before getStartDate can return a cached value. On a parse failure the stack
     * trace is printed and startDate keeps whatever it held before.
     */
    public void setStartDate() {
        try {
            this.startDate = ISODateTimeFormat.dateTimeParser().parseDateTime(start_date).toDate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached date when set, otherwise parses start_date on each call; while parsing
     * keeps failing this returns null.
     */
    public Date getStartDate() {
        Date parsed = startDate;
        if (parsed == null) {
            try {
                parsed = ISODateTimeFormat.dateTimeParser().parseDateTime(start_date).toDate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return parsed;
    }

    /**
     * Same as setStartDate for end_date; a failed parse leaves endDate unchanged.
     */
    public void setEndDate() {
        try {
            this.endDate = ISODateTimeFormat.dateTimeParser().parseDateTime(end_date).toDate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fallback as getStartDate: the cached endDate when set, else a fresh parse of end_date,
     * and null while that parse fails.
     */
    public Date getEndDate() {
        Date parsed = endDate;
        if (parsed == null) {
            try {
                parsed = ISODateTimeFormat.dateTimeParser().parseDateTime(end_date).toDate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parsed;
    }

    public String getStartTimeFormatted() {
        // SimpleDateFormat reads only the leading yyyy-MM-dd'T'HH:mm:ss text and ignores anything
        // after it, such as fractions or a zone offset. The time is taken in the device's default
        // zone, then printed with DisplayTimeFormat; any failure returns an empty string.
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date t = input.parse(start_date);
            if (t != null) {
                SimpleDateFormat output = new DisplayTimeFormat();
                return output.format(t);
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Prints the start and end times. If end_date fails to parse, the whole result is empty.
     */
    public String getTimeFormatted() {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {

            Date e = input.parse(end_date);
            Date t = input.parse(start_date);
            if (t != null) {
                SimpleDateFormat output = new DisplayTimeFormat();
                if (e == null) {
                    return output.format(t);
                }
                // For a start of 10:00 and an end of 11:30, the two formatted times are joined
                // with " - ". The exact text depends on DisplayTimeFormat's pattern.
                return output.format(t) + " - " + output.format(e);
            }

        } catch (Exception ignored) {

        }
        return "";
    }

    public String getDateFormatted() {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {

            // Both parses share one try block, so if either string fails to parse the result is
            // empty.
            Date e = input.parse(end_date);
            Date t = input.parse(start_date);
            if (t != null) {
                SimpleDateFormat output = new DisplayDateFormat();
                if (e == null) {
                    return output.format(t);
                }
                // When DateUtils.isSameDay reports true for the two instants, only the start date
                // is printed; otherwise both dates are joined by " - ".
                if (DateUtils.isSameDay(t, e)) {
                    return output.format(t);
                }
                return output.format(t) + " - " + output.format(e);
            }

        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * Reads end_date with the same leading-text pattern as getStartTimeFormatted and returns empty
     * text on any parse failure.
     */
    public String getEndTimeFormatted() {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date e = input.parse(end_date);
            if (e != null) {
                SimpleDateFormat output = new DisplayTimeFormat();
                return output.format(e);
            }
        } catch (Exception ignored) {

        }
        return "";
    }

    public boolean isSessionLive() {
        Date date = new Date();
        // True only strictly between start and end, so at exactly either instant it is false. Both
        // getters must return non-null dates, because comparing against a null Date throws.
        return date.before(this.getEndDate()) && date.after(this.getStartDate());
    }

    public boolean isSessionEnded() {
        // At exactly the end instant this is still false. A null end date makes after() throw.
        return Calendar.getInstance().getTime().after(this.getEndDate());
    }

    public boolean isSessionLiveWith2HoursMargin() {
        Date date = Calendar.getInstance().getTime();
        // Ignores the end date: the window runs from start to start plus 7,200,000 ms, both bounds
        // exclusive. A session starting at 10:00 counts until 12:00 even if it ends at 10:30.
        Date afterTwoHours = new Date(getStartDate().getTime() + 2 * 60 * 60 * 1000L);
        return date.after(this.getStartDate()) && date.before(afterTwoHours);
    }

    public String getTMap() {
        if (exhibitorData != null) {
            // Returns tmap as stored, which may itself be null. The empty string only covers a
            // missing exhibitorData.
            return exhibitorData.tmap;
        }

        return "";
    }

    /**
     * Widens the session by 30 minutes on each side: for 10:00 to 11:00 this is true strictly
     * between 09:30 and 11:30. A null start or end date makes setTime throw.
     */
    public boolean isSessionBuffer() {
        Date date = new Date();
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(this.getEndDate());
        // Calendar arithmetic carries across hour and day boundaries, so an end of 23:45 becomes
        // 00:15 on the next day.
        endCalendar.add(Calendar.MINUTE, 30);

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(this.getStartDate());
        startCalendar.add(Calendar.MINUTE, -30);

        return date.before(endCalendar.getTime()) && date.after(startCalendar.getTime());
    }

    public RealmList<SessionSpeaker> getSpeakerIds() {
        return speakerIds;
    }

    public void setSpeakerIds(RealmList<SessionSpeaker> speakerIds) {
        this.speakerIds = speakerIds;
    }

    // the accessors Realm's bytecode enhancer adds to a model class; services call them by these names
    public RealmList<SessionSpeaker> realmGet$speakerIds() {
        return speakerIds;
    }

    public void realmSet$speakerIds(RealmList<SessionSpeaker> value) {
        speakerIds = value;
    }

    public RealmList<SpeakerPreview> realmGet$speakers_list() {
        return speakers_list;
    }
}
