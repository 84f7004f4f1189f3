package com.brilatec.android.adbookfair.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date comparisons against now and between two dates, and the conversions between the server's
 * text forms and what is shown. A null date compares as false everywhere.
 */
public class DateUtils {

    private static final String TAG = DateUtils.class.getSimpleName();

    public static boolean isAfterNow(Date date) {
        // Strict comparison: the current millisecond itself is neither after nor before now.
        return date != null && date.after(new Date());
    }

    public static boolean isBeforeNow(Date date) {
        return date != null && date.before(new Date());
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, new Date());
    }

    /**
     * True when the date falls on a calendar day before today.
     */
    public static boolean isBeforeToday(Date date) {
        // Compared with local midnight today, so an earlier time today is not before today.
        return date != null && date.before(startOfDay(new Date()));
    }

    /**
     * True when the date falls on a calendar day after today.
     */
    public static boolean isAfterToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(startOfDay(new Date()));
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Local midnight tomorrow or later; adding to DAY_OF_MONTH rolls over into the next month
        // and year.
        return !date.before(tomorrow.getTime());
    }

    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = calendarOf(first);
        Calendar b = calendarOf(second);
        // Compared in the device's time zone; YEAR together with DAY_OF_YEAR picks out one
        // calendar day.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameMonthYear(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = calendarOf(first);
        Calendar b = calendarOf(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    public static boolean isSameYear(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        return calendarOf(first).get(Calendar.YEAR) == calendarOf(second).get(Calendar.YEAR);
    }

    /**
     * Re-writes a date held in the given pattern (possibly in the device language, e.g. with
     * Arabic digits) with English digits, which is what the server reads.
     */
    public static String formatDateToEnglish(String date, String pattern) {
        return reformat(date, pattern);
    }

    /**
     * Same as {@link #formatDateToEnglish(String, String)} for a time of day.
     */
    public static String formatTimeToEnglish(String time, String pattern) {
        return reformat(time, pattern);
    }

    /**
     * Parses a server date (yyyy-MM-dd); null when the text is not such a date.
     */
    public static Date DateFromServerFormat(String date) {
        if (date == null) {
            return null;
        }
        try {
            // A new formatter per call because SimpleDateFormat is not thread-safe. Parsing is
            // lenient, so "2021-02-30" becomes 2 March, and text after the date is ignored.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            Log.e(TAG, "not a server date: " + date);
            return null;
        }
    }

    public static String DateToServerFormat(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    /**
     * "5 minutes ago" style text for a server timestamp (epoch seconds or milliseconds, or an
     * ISO / server date text). Text that can't be read is returned as it is.
     */
    public static CharSequence getRelativeTimeSpanString(String serverTime) {
        Date date = parseServerTime(serverTime);
        if (date == null) {
            // A null time gives an empty string rather than null.
            return serverTime == null ? "" : serverTime;
        }
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS);
    }

    static Date parseServerTime(String serverTime) {
        if (serverTime == null || serverTime.trim().isEmpty()) {
            return null;
        }
        String value = serverTime.trim();
        if (value.matches("\\d+")) {
            long time = Long.parseLong(value);
            // ten digits and fewer are seconds
            return new Date(value.length() <= 10 ? time * 1000L : time);
        }
        // Order matters: parse ignores trailing text, so the zone-less patterns come last, or they
        // would accept a zoned value and drop its zone.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            // A literal 'Z' means UTC; the other patterns read an offset or use the device's time
            // zone.
            if (pattern.endsWith("'Z'")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                // The Z pattern expects +0200, so a colon in a trailing offset such as +02:00 is
                // removed first.
                return format.parse(value.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private static String reformat(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // The device locale is tried first, for example with Arabic digits, then English; text
            // neither can read is returned unchanged.
            Date date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            try {
                Date date = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
                return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
            } catch (ParseException e2) {
                Log.e(TAG, "can't read " + text + " as " + pattern);
                return text;
            }
        }
    }

    private static Calendar calendarOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Local midnight of the date in the device's time zone.
     */
    private static Date startOfDay(Date date) {
        Calendar calendar = calendarOf(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
