/*
 * Holds two strings, large and small, stored by Realm and serializable; only large can be given,
 * through the one-argument constructor.
 */
package com.brilatec.android.adbookfair.data;

import io.realm.RealmObject;

import java.io.Serializable;

public class Avatar extends RealmObject implements Serializable {

    String large;
    String small;

    public Avatar() {
    }

    public Avatar(String large) {
        this.large = large;
    }

    public String getLarge() {
        return large;
    }

    public String getSmall() {
        return small;
    }

}
