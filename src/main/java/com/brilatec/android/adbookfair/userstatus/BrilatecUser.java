/*
 * Base for user kinds, holding a UserType that stays null until setType.
 */
package com.brilatec.android.adbookfair.userstatus;

public class BrilatecUser {

    UserType type;

    public BrilatecUser() {

    }

    public UserType getType() {
        return type;
    }

    public void setType(UserType type) {
        this.type = type;
    }
}
