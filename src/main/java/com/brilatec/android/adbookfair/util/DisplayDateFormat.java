package com.brilatec.android.adbookfair.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Day shown to the user, e.g. Mar 05, 2024, in the device language.
 */
public class DisplayDateFormat extends SimpleDateFormat {

    private static final long serialVersionUID = 4021785164302365130L;

    public DisplayDateFormat() {
        // SimpleDateFormat keeps state while formatting; don't share one instance across threads.
        super("MMM dd, yyyy", Locale.getDefault());
    }
}
