package com.brilatec.android.adbookfair.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Day and time shown to the user, e.g. Mar 05, 2024 09:30 AM, in the device language.
 */
public class DisplayDateTimeFormat extends SimpleDateFormat {

    private static final long serialVersionUID = 6598472731058810473L;

    public DisplayDateTimeFormat() {
        // hh is a 12-hour clock (01–12), so the a marker is needed to tell AM from PM.
        super("MMM dd, yyyy hh:mm a", Locale.getDefault());
    }
}
