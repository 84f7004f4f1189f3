/*
 * String values for the home type: single, multiple_secret or multiple_public.
 */
package com.brilatec.android.adbookfair.configurations.enums;

public abstract class HomeType {
    public static final String SINGLE = "single";
    public static final String MULTIPLE_SECRET = "multiple_secret";
    public static final String MULTIPLE_PUBLIC = "multiple_public";
}
