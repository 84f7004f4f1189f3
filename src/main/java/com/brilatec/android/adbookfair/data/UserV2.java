/*
 * Exposes an API user through getters only; with no setters and no value-taking constructor,
 * fields stay null unless written directly, as deserialization does.
 */
package com.brilatec.android.adbookfair.data;

import java.io.Serializable;

/**
 * A user as API v2 embeds it in posts, comments, questions and notifications.
 */
public class UserV2 implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape and a field
     * change breaks older serialized forms.
     */
    private String id;
    private String name;
    private String full_name;
    private String username;
    private String title;
    private String company;
    private Avatar avatar;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getUsername() {
        return username;
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public Avatar getAvatar() {
        return avatar;
    }
}
