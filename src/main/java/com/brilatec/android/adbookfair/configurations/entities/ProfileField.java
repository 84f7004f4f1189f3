/*
 * Gson model of one onboarding profile field. The setters let code build or adjust a field without
 * parsing JSON.
 */
package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One onboarding profile field; type names the profile value (displayName, bio, company, country,
 * title, phone, email, born_at, gender).
 */
public class ProfileField {

    /**
     * One of the profile value names listed above. It decides which profile value the field edits.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("label")
    private String label;
    @SerializedName("hint")
    private String hint;
    /**
     * False when the key is missing, so a field is optional unless the configuration says
     * otherwise.
     */
    @SerializedName("required")
    private boolean required;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The hint has a setter here but no getter in this class.
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
