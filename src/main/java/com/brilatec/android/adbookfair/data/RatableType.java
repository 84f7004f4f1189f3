package com.brilatec.android.adbookfair.data;

/**
 * Kinds of item a user can rate; getValue is the ratable_type sent with a rating.
 */
public enum RatableType {
    /**
     * The same "AgendaSession" string as PostableType.SESSION; this is the only ratable kind.
     */
    AGENDASESSION("AgendaSession");

    private final String value;

    RatableType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
