package com.brilatec.android.adbookfair.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;

import com.brilatec.android.adbookfair.data.EventApiV2;

/**
 * Actions on the event shown on the home screen, such as adding it to the phone's calendar.
 */
public class EventDetailsHelperClass {

    private static final String TAG = EventDetailsHelperClass.class.getSimpleName();

    private final Activity activity;
    private final Typeface font;
    private final LayoutInflater inflater;

    public EventDetailsHelperClass(Activity activity, Typeface font, LayoutInflater inflater) {
        this.activity = activity;
        this.font = font;
        this.inflater = inflater;
    }

    /**
     * Opens the calendar app's new-event screen filled with the event's name, dates, place and
     * the given description.
     */
    public void addToCalendar(EventApiV2 event, String description) {
        if (event == null) {
            return;
        }
        // ACTION_INSERT on the Events URI opens the calendar's editor instead of writing the
        // event, so the user confirms and saves it.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.getName())
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        // Begin and end are epoch milliseconds; a missing date is left out and the calendar app
        // uses its own default.
        if (event.getStartDate() != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartDate().getTime());
        }
        if (event.getEndDate() != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndDate().getTime());
        }
        try {
            // Without an app that handles this intent nothing opens, and the failure is only
            // logged.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no calendar app", e);
        }
    }
}
