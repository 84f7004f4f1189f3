package com.brilatec.android.adbookfair.io;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply that is a bare JSON object. Other text throws IllegalArgumentException.
 */
public class JSONResponseV2 extends JSONResponseClassV2 {

    public JSONResponseV2(String text) {
        try {
            // An array or empty reply throws here. JSONArrayResponseV2 handles those.
            data = new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
