package com.brilatec.android.adbookfair.io;

/**
 * API v1 reply whose data is an object.
 */
public class JSONResponse extends JSONResponseClass {

    /**
     * Read the object with getData(). A missing or non-object "data" gives null.
     */
    public JSONResponse(String text) {
        super(text);
    }
}
