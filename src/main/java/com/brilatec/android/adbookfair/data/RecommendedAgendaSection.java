package com.brilatec.android.adbookfair.data;

import java.util.List;

/**
 * A group of tags offered when building a recommended agenda: the group's name and its tags.
 */
public class RecommendedAgendaSection {
    private String name;
    /**
     * Null when the group has no "value" key.
     */
    private List<Tag> value;

    public String getName() {
        return name;
    }

    public List<Tag> getValue() {
        return value;
    }
}
