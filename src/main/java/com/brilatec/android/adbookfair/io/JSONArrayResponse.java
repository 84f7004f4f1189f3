package com.brilatec.android.adbookfair.io;

import org.json.JSONArray;

/**
 * API v1 reply whose data is an array.
 */
public class JSONArrayResponse extends JSONResponseClass {

    public JSONArrayResponse(String text) {
        super(text);
    }

    public JSONArray getArrayData() {
        // optJSONArray gives null when "data" is missing or is not an array.
        return response.optJSONArray("data");
    }
}
