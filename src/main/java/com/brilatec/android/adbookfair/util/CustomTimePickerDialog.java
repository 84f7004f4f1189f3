/*
 * Corrects every change the TimePicker reports so it fits the allowed hours and half-hour minutes.
 * It compares the new minute with the last accepted one in lastMinute to tell a single spinner
 * step from any other change.
 */
package com.brilatec.android.adbookfair.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * Time picker for meeting slots: only hours from minHour to maxHour and minutes on the half hour
 * can be picked; one spinner step moves on to the next allowed value in that direction, and any
 * other value is moved to the nearest allowed one.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private static final int TIME_PICKER_INTERVAL = 30;

    private final int minHour;
    private final int maxHour;
    /**
     * The minute last accepted, which the next change is measured against; it starts at the
     * dialog's initial minute.
     */
    private int lastMinute;

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay,
                                  int minute, boolean is24HourView, int minHour, int maxHour) {
        super(context, listener, hourOfDay, minute, is24HourView);
        this.minHour = minHour;
        this.maxHour = maxHour;
        this.lastMinute = minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        int hour = Math.max(minHour, Math.min(maxHour, hourOfDay));
        // Distance moved forward, mod 60: from 30 to 31 gives 1, from 30 to 29 gives 59, and from
        // 0 to 59 also gives 59.
        int step = (minute - lastMinute + 60) % 60;
        int roundedMinute;
        if (step == 1) {
            // one spinner step up: on to the next half hour
            roundedMinute = ((minute + TIME_PICKER_INTERVAL - 1) / TIME_PICKER_INTERVAL) * TIME_PICKER_INTERVAL;
        } else if (step == 59) {
            // one spinner step down (59 after 00 arrives with the hour already moved back)
            roundedMinute = (minute / TIME_PICKER_INTERVAL) * TIME_PICKER_INTERVAL;
        } else {
            // any other change, such as a tapped or typed value: nearest half hour
            roundedMinute = Math.round(minute / (float) TIME_PICKER_INTERVAL) * TIME_PICKER_INTERVAL;
        }
        // Rounding can reach 60. A step up from 30 to 31 gives (31 + 29) / 30 * 30 = 60, and a
        // typed 50 rounds to 60 too. Either becomes minute 0 of the next hour, capped at maxHour,
        // so at maxHour the result is maxHour:00.
        if (roundedMinute >= 60) {
            roundedMinute = 0;
            hour = Math.min(maxHour, hour + 1);
        }
        // Stored before updateTime. If the update reports the new time back here, step is then 0,
        // the values already fit, and no further update follows.
        lastMinute = roundedMinute;
        if (hour != hourOfDay || roundedMinute != minute) {
            updateTime(hour, roundedMinute);
        }
    }
}
