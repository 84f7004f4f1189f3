/*
 * Strict formatter for yyyy-MM-dd dates; an impossible day, such as 31 in a 30-day month, fails to
 * parse.
 */
package com.brilatec.android.adbookfair.util;

import java.text.SimpleDateFormat;

public class ServerDateOnlyFormat extends SimpleDateFormat {
    private static final long serialVersionUID = -5359714413314721619L;

    public ServerDateOnlyFormat(){
        super("yyyy-MM-dd");
        setLenient(false);
    }
}
