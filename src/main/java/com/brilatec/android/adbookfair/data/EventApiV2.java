/*
 * Realm-stored, Serializable event whose starts_at and ends_at stay as the raw strings they were
 * set with. getStartDate and getEndDate turn them into Dates with Joda's ISO parser each time they
 * are called. The setFormatted methods save a parsed copy in startDate and endDate, and the
 * getFromatted methods return that copy when present. The display methods parse the strings again
 * with a fixed SimpleDateFormat pattern, then pick a layout by checking whether start and end
 * share a day, a month and year, or only a year. Parse failures are printed, not thrown, and give
 * null or an empty string.
 */
package com.brilatec.android.adbookfair.data;

import android.content.Context;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.DisplayDateFormat;
import com.brilatec.android.adbookfair.util.DisplayTimeFormat;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class EventApiV2 extends RealmObject implements Serializable {
    private String address;
    private Avatar avatar;
    private String city;
    private String country;
    private Avatar cover;
    private String created_at;
    private String description;
    /**
     * Returns the address text; use getLocationCoordinate for the latitude and longitude.
     */
    public String getLocation() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }



    public void setStarts_at(String starts_at) {
        this.starts_at = starts_at;
    }



    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Avatar getCover() {
        return cover;
    }

    public void setCover(Avatar cover) {
        this.cover = cover;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * Returns the description field.
     */
    public String getInfo() {
        return description;
    }


    private String facebook_url;
    public String getFbPage() {
        return facebook_url;
    }

    public String getHashtag() {
        return hashtag;
    }
    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    private String hashtag;



    /**
     * Primary key: Realm keeps one event per id, and a write with an existing id targets that row.
     */
    @PrimaryKey
    private String id;




    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }



    private String name;
    private String starts_at;



    public void setEnds_at(String ends_at) {
        this.ends_at = ends_at;
    }

    private String ends_at;

    public void setFacebook_url(String facebook_url) {
        this.facebook_url = facebook_url;
    }

    public void setTwitter_username(String twitter_username) {

        this.twitter_username = twitter_username;
    }

    public void setVideo_url(String video_url) {

        this.video_url = video_url;
    }

    private double latitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    private double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String timezone_offset;

    /**
     * Returns the timezone_offset string exactly as stored; nothing here parses or applies it.
     */
    public String getTimezone() {
        return timezone_offset;
    }



    private String twitter_username;

    public String getTwitterAccount() {
        return twitter_username;
    }

    private String video_url;



    public String getVideoUrl() {
        return video_url;
    }

    private String website;

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * startDate stays null until setFormattedStartDate succeeds; endDate works the same way
     * through setFormattedEndDate.
     */
    private Date startDate;

    private Date endDate;

    /**
     * Gson reads the JSON key "time_status" into this field; the other fields map by their own
     * names.
     */
    @SerializedName("time_status")
    private String timeState;

    /**
     * The ISO parser accepts a string with an offset, such as "2020-05-01T10:00:00+02:00", which
     * gives the instant 08:00 UTC. If parsing throws, for example on a null or malformed
     * starts_at, the stack trace is printed and null is returned.
     */
    public Date getStartDate(){
        Date date = null;
        try{
            DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser().withOffsetParsed();
            DateTime dateTime = parser.parseDateTime(starts_at);
            date = dateTime.toDate();
        } catch (Exception e){
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Same parse as getStartDate, but applied to ends_at, and it also yields null on failure.
     */
    public Date getEndDate(){
        Date date = null;
        try{
            DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser().withOffsetParsed();
            DateTime dateTime = parser.parseDateTime(ends_at);
            date = dateTime.toDate();
        } catch (Exception e){
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Parses starts_at and stores the result in startDate; if the parse throws, startDate keeps
     * its previous value.
     */
    public void setFormattedStartDate(){
        try{

            DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
            DateTime dateTime = parser.parseDateTime(starts_at);

            startDate = dateTime.toDate();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    // Returns startDate when set, otherwise parses starts_at on each call without storing it.
    public Date getFromattedStartDate(){
        Date parsed = startDate;
        // Once startDate is set it is returned as is, even if starts_at is later changed through
        // setStarts_at.
        if(parsed == null){
            try{

                DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
                DateTime dateTime = parser.parseDateTime(starts_at);

                parsed = dateTime.toDate();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return parsed;
    }

    /**
     * Parses ends_at into endDate; a failed parse leaves endDate unchanged.
     */
    public void setFormattedEndDate(){
        try{
            DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
            DateTime dateTime = parser.parseDateTime(ends_at);
            endDate = dateTime.toDate();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    // Returns endDate when set, otherwise parses ends_at on each call without storing it.
    public Date getFromattedEndDate(){
        Date parsed = endDate;
        // A saved endDate wins over a newer ends_at value in the same way.
        if(parsed == null){
            try{
                DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
                DateTime dateTime = parser.parseDateTime(ends_at);
                parsed = dateTime.toDate();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return parsed;
    }

    /**
     * Returns null only when a coordinate is NaN. Unset doubles default to 0.0, so an event with
     * no coordinates yields the point (0, 0).
     */
    public LatLonPoint getLocationCoordinate() {
        if(!Double.isNaN( getLatitude()) && !Double.isNaN( getLongitude())){
            return new LatLonPoint( getLatitude(),getLongitude());
        }else {
            return null;
        }
    }

    /**
     * Both starts_at and ends_at must parse, because Date.before and Date.after throw
     * NullPointerException when given the null that a failed parse returns.
     */
    public boolean isAlive() {

        Date now = new Date();

        // Both bounds are strict, so the exact start or end instant counts as not alive.
        return now.before(getEndDate()) && now.after(getStartDate());

    }

    /**
     * Needs a parseable ends_at for the same reason as isAlive, and the exact end instant is not
     * yet ended.
     */
    public boolean isEnded(){

        Date now = new Date();

        return now.after(getEndDate());

    }

    /**
     * Builds a date-range label. The pattern has no offset, so "2020-05-01T10:00:00+02:00" reads
     * as 10:00 in the device zone with the suffix ignored. The branch choice, however, uses the
     * offset-aware getStartDate and getEndDate. Any exception, such as a null or non-matching
     * starts_at, sends control to the catch, which returns "".
     */
    public String getDateFormatted2(Context context) {

        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        String displayText = "";

        try {

            Date start = sourceFormat.parse(starts_at);
            Date end = sourceFormat.parse(ends_at);

            if (start != null) {
                SimpleDateFormat shortDate = new DisplayDateFormat();

                if (end == null) {
                    displayText = shortDate.format(start);
                    return displayText;
                }

                // Example in an English locale: 2020-05-01 to 2020-05-03 falls in the same month
                // and gives "Fri, 01 - Sun, 03", then R.string.of, then "May 2020". A single-day
                // event shows only the start date.
                if (DateUtils.isSameDay(getStartDate(), getEndDate())) {

                    displayText = shortDate.format(start);

                } else if (DateUtils.isSameMonthYear(getStartDate(), getEndDate())) {

                    SimpleDateFormat customDate = new SimpleDateFormat("EEE, dd");
                    displayText = customDate.format(start) + " - " + customDate.format(end) + context.getString(R.string.of)+new SimpleDateFormat("MMM yyyy").format(start);

                } else if(DateUtils.isSameYear(getStartDate(), getEndDate())){

                    // Same year across months: 28 Apr to 02 May 2020 gives "28 Apr - 02 May 2020",
                    // with the year shown only after the end date.
                    SimpleDateFormat customDate = new SimpleDateFormat("dd MMM yyyy");

                    SimpleDateFormat protoSdf = new SimpleDateFormat("dd MMM");
                    protoSdf.applyPattern("dd MMM");
                    String displayText1 = protoSdf.format(start);
                    displayText = displayText1 + " - " + customDate.format(end);

                } else{

                    // Across different years, both ends use the full DisplayDateFormat.
                    displayText = shortDate.format(start) + " - " + shortDate.format(end);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayText;
    }

    /**
     * Shows the start time, then R.string.to, then the end time, both in DisplayTimeFormat with no
     * date, so a multi-day event shows only clock times.
     */
    public String getTimeFormatted2(Context context) {

        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        String displayText = "";

        try {

            Date start = sourceFormat.parse(starts_at);
            Date end = sourceFormat.parse(ends_at);
            SimpleDateFormat shortDate = new DisplayTimeFormat();

            if (start != null) {

                if (end == null) {
                    displayText = shortDate.format(start);
                    return displayText;
                }

                displayText = shortDate.format(start) + context.getString(R.string.to) + shortDate.format(end);


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayText;
    }

    /**
     * Follows the same branches as getDateFormatted2 but adds literal English labels. The
     * same-month case starts with "From " without a colon, while the other range cases use "From:
     * ", and all of them use " to: " between the dates.
     */
    public String getDateFromToFormat(Context context) {

        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        String displayText = "";

        try {

            Date start = sourceFormat.parse(starts_at);
            Date end = sourceFormat.parse(ends_at);

            if (start != null) {
                SimpleDateFormat shortDate = new DisplayDateFormat();

                if (end == null) {
                    displayText = shortDate.format(start);
                    return displayText;
                }

                if (DateUtils.isSameDay(getStartDate(), getEndDate())) {

                    displayText = shortDate.format(start);

                } else if (DateUtils.isSameMonthYear(getStartDate(), getEndDate())) {

                    SimpleDateFormat customDate = new SimpleDateFormat("EEE, dd");
                    displayText = "From "+customDate.format(start) + " to: " + customDate.format(end) + context.getString(R.string.of)+new SimpleDateFormat("MMM yyyy").format(start);

                } else if(DateUtils.isSameYear(getStartDate(), getEndDate())){

                    SimpleDateFormat customDate = new SimpleDateFormat("dd MMM yyyy");

                    SimpleDateFormat protoSdf = new SimpleDateFormat("dd MMM");
                    protoSdf.applyPattern("dd MMM");
                    String displayText1 = protoSdf.format(start);
                    displayText = "From: "+displayText1 + " to: " + customDate.format(end);

                } else{

                    displayText = "From: "+shortDate.format(start) + " to: " + shortDate.format(end);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayText;
    }

    /**
     * Like getTimeFormatted2, but with a literal "From: " prefix; the joining text still comes
     * from R.string.to.
     */
    public String getTimeFromToFormat(Context context) {

        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        String displayText = "";

        try {

            Date start = sourceFormat.parse(starts_at);
            Date end = sourceFormat.parse(ends_at);
            SimpleDateFormat shortDate = new DisplayTimeFormat();

            if (start != null) {

                if (end == null) {
                    displayText = "From: "+ shortDate.format(start);
                    return displayText;
                }

                displayText = "From: "+ shortDate.format(start) + context.getString(R.string.to) + shortDate.format(end);


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayText;
    }

    public void setTimeState(String timeState) {
        this.timeState = timeState;
    }

    public String getTimeState() {
        return timeState;
    }
}
