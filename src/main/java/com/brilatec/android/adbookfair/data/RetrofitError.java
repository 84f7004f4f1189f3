package com.brilatec.android.adbookfair.data;

/**
 * Error body of a failed API call: {"status": {"code": ..., "message": ...}}.
 */
public class RetrofitError {
    /**
     * Null when the error body has no "status" object, so check it before calling getMessage.
     */
    private Status status;

    public Status getStatus() {
        return status;
    }

    public static class Status {
        private int code;
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
