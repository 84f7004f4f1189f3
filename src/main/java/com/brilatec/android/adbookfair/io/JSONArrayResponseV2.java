package com.brilatec.android.adbookfair.io;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A reply that is a bare JSON array; an empty reply is an empty array. Other text (such as an error object) throws
 * IllegalArgumentException, so callers can read it as a JSONResponseV2 instead.
 */
public class JSONArrayResponseV2 extends JSONResponseClassV2 {

    public JSONArrayResponseV2(String text) {
        // The constructor never leaves arrayData null. Null or empty text gives an empty array.
        try {
            // an empty reply (204: nothing found) is an empty list
            arrayData = text == null || text.isEmpty() ? new JSONArray() : new JSONArray(text);
        } catch (JSONException e) {
            // Unchecked, so a caller can catch it and parse the same text as an object.
            throw new IllegalArgumentException(e);
        }
    }
}
