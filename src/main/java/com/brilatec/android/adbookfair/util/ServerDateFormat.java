/*
 * Strict formatter for the yyyy-MM-dd HH:mm:ss pattern with a space between date and time.
 */
package com.brilatec.android.adbookfair.util;

import java.text.SimpleDateFormat;

public class ServerDateFormat extends SimpleDateFormat {

	private static final long serialVersionUID = 1763659112073538949L;

	public ServerDateFormat() {
		super("yyyy-MM-dd HH:mm:ss");
		// Non-lenient, so a field out of range, such as month 13, fails instead of rolling over.
		setLenient(false);
	}

}
