package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A message shown instead of the server's when the server answers with this error code.
 */
public class Error {

    /**
     * The code is read as a string, so it is matched as text, exactly as the configuration writes
     * it.
     */
    @SerializedName("error_code")
    private String errorCode;
    @SerializedName("error_message")
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
