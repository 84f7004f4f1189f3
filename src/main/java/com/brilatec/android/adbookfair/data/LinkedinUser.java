package com.brilatec.android.adbookfair.data;

/**
 * The account a LinkedIn sign-in gives: the user's id, names, email and the API token to use.
 */
public class LinkedinUser {
    /**
     * Snake_case field names match the JSON keys without SerializedName.
     */
    private String id;
    private String email;
    private String full_name;
    private String username;
    /**
     * Sent with later API calls; keep it out of logs.
     */
    private String authentication_token;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getUsername() {
        return username;
    }

    public String getAuthentication_token() {
        return authentication_token;
    }
}
