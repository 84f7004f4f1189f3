package com.brilatec.android.adbookfair.io;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A bare JSON reply (no envelope): an object or an array. Error replies are objects of the form
 * {"status": {"code": 4xx, "message": "..."}}, whose message getStatusMessage returns.
 */
public abstract class JSONResponseClassV2 {

    /**
     * Each subclass sets one of these, and the other stays null.
     */
    protected JSONObject data;
    protected JSONArray arrayData;

    public JSONObject getData() {
        return data;
    }

    public JSONArray getArrayData() {
        return arrayData;
    }

    public String getStatusMessage() {
        // An array reply has no object, so its message is "".
        JSONObject status = data == null ? null : data.optJSONObject("status");
        return status == null ? "" : status.optString("message");
    }
}
