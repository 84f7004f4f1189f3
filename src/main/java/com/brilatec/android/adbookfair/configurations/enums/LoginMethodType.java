/*
 * String values "public" and "secret" naming the two login methods.
 */
package com.brilatec.android.adbookfair.configurations.enums;

public abstract class LoginMethodType {
    public static final String PUBLIC = "public";
    public static final String SECRET = "secret";
}
