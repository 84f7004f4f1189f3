/*
 * Realm object holding a single tag string; the public no-argument constructor lets Realm create
 * instances.
 */
package com.brilatec.android.adbookfair.data;

import io.realm.RealmObject;

public class ExtraFields extends RealmObject {
    public ExtraFields() {
    }

    private String tag;

    public String getTag() {
        return tag;
    }
}
