/*
 * Two String identifiers for login options, kept as compile-time constants.
 */
package com.brilatec.android.adbookfair.configurations.enums;

public abstract class LoginOptionType {
    public static final String FACEBOOK = "facebook";
    public static final String LINKEDIN = "linkedin";
}
