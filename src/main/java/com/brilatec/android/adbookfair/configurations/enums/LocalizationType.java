/*
 * Language code strings "ar" and "en", held as String constants.
 */
package com.brilatec.android.adbookfair.configurations.enums;

public abstract class LocalizationType {
    public static final String ARABIC = "ar";
    public static final String ENGLISH = "en";
}
