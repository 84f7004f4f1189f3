/*
 * Gson model of the onboarding profile step: whether it may be skipped and which fields it asks
 * for.
 */
package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The profile fields asked for in onboarding.
 */
public class CompleteProfile {

    /**
     * False when the key is missing.
     */
    @SerializedName("skippable")
    private boolean skippable;
    @SerializedName("fields")
    private List<ProfileField> fields;

    public boolean isSkippable() {
        return skippable;
    }

    public List<ProfileField> getFields() {
        return fields;
    }
}
