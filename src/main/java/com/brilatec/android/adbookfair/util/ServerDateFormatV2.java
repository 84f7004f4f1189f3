/*
 * Formatter for timestamps with a literal T, milliseconds and a numeric zone offset such as +0000,
 * using the default locale unless one is passed; leniency keeps SimpleDateFormat's default.
 */
package com.brilatec.android.adbookfair.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ServerDateFormatV2 extends SimpleDateFormat {

	private static final long serialVersionUID = 1763659112073538949L;
	private static final String format = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	public ServerDateFormatV2() {
		super(format);
	}

	public ServerDateFormatV2(Locale locale) {
		super(format, locale);
	}

}
