/*
 * Realm record that stores one etag string for each api string, and the api string is its primary
 * key.
 */
package com.brilatec.android.adbookfair.data;

import io.realm.annotations.PrimaryKey;

public class ETag extends io.realm.RealmObject {

    @PrimaryKey
    String api;
    public String getApi() {
        return api;
    }

    public String getEtag() {
        return etag;
    }

    String etag;

    /**
     * Realm needs this empty constructor.
     */
    public ETag(){

    }

    public ETag(String api,String etag){
        this.api=api;
        this.etag=etag;
    }
}
