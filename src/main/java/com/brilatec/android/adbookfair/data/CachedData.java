package com.brilatec.android.adbookfair.data;

import io.realm.RealmObject;

/**
 * A named cache entry stored in Realm. It has no primary key, so nothing here prevents two rows
 * from sharing the same name.
 */
public class CachedData extends RealmObject {

    //The name of the file we are cache
    private String name;
    //The content of the file
    private String value;
    //the last updated date of this file
    private String updatedAt;

    public CachedData() {
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Kept as a string, so any comparison with other timestamps depends on the caller's format.
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
