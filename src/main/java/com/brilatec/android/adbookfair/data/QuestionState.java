package com.brilatec.android.adbookfair.data;

/**
 * Status of a session question; getValue is the status string a question carries.
 */
public enum QuestionState {
    /**
     * Lower-case values; compare them exactly with a question's status string.
     */
    PENDING("pending"),
    ANSWERED("answered");

    private final String value;

    QuestionState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
