package com.brilatec.android.adbookfair.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * Time picker for meeting slots: only hours from minHour to maxHour and minutes on the half hour
 * can be picked; any other value is moved to the nearest allowed one while the user turns the
 * picker.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private static final int TIME_PICKER_INTERVAL = 30;

    private final int minHour;
    private final int maxHour;

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay,
                                  int minute, boolean is24HourView, int minHour, int maxHour) {
        super(context, listener, hourOfDay, minute, is24HourView);
        this.minHour = minHour;
        this.maxHour = maxHour;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        int hour = Math.max(minHour, Math.min(maxHour, hourOfDay));
        // Rounds to the nearest half hour: 14 gives 0, 15 gives 30, and 45 gives 60, which rolls
        // into the next hour.
        int roundedMinute = Math.round(minute / (float) TIME_PICKER_INTERVAL) * TIME_PICKER_INTERVAL;
        if (roundedMinute >= 60) {
            roundedMinute = 0;
            // The roll-over stops at maxHour, so 45 minutes past maxHour becomes maxHour:00.
            hour = Math.min(maxHour, hour + 1);
        }
        // updateTime can call back into onTimeChanged; this check ends the repeat once the value
        // is allowed.
        if (hour != hourOfDay || roundedMinute != minute) {
            updateTime(hour, roundedMinute);
        }
    }
}
