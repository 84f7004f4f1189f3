package com.brilatec.android.adbookfair.userstatus;

/**
 * The two kinds of BrilatecUser: a registered user and a guest.
 */
public enum UserType {
    /**
     * A registered user, as opposed to GUEST.
     */
    USER,
    GUEST
}
