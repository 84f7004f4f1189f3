package com.brilatec.android.adbookfair.io;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Envelope of an API v1 reply: {"status": {"code": 200, "message": "..."}, "data": ...}.
 * Text that is not a JSON object throws IllegalArgumentException, so the service reports a failure.
 */
public class JSONResponseClass {

    protected JSONObject response;

    public JSONResponseClass(String text) {
        try {
            // Text that is not a JSON object throws, so response is never null after construction.
            response = new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject getData() {
        return response.optJSONObject("data");
    }

    public String getStatusMessage() {
        JSONObject status = response.optJSONObject("status");
        // A reply with no status object gives message "".
        return status == null ? "" : status.optString("message");
    }

    public int getStatusError() {
        JSONObject status = response.optJSONObject("status");
        // No status object gives code 0, which no HTTP status uses.
        return status == null ? 0 : status.optInt("code");
    }
}
