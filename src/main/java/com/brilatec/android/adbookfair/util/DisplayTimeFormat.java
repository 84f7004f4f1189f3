package com.brilatec.android.adbookfair.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Time of day shown to the user, e.g. 09:30 AM, in the device language.
 */
public class DisplayTimeFormat extends SimpleDateFormat {

    private static final long serialVersionUID = -2383911606430870233L;

    public DisplayTimeFormat() {
        // Times use the device's default time zone unless setTimeZone is called.
        super("hh:mm a", Locale.getDefault());
    }
}
