package com.brilatec.android.adbookfair.data;

/**
 * A city offered when a user picks theirs: id, name and the line shown under it.
 */
public class City {
    private String id;
    private String name;
    private String subText;

    /**
     * The fields are set only here; nothing in this class changes them afterwards.
     */
    public City(String id, String name, String subText) {
        this.id = id;
        this.name = name;
        this.subText = subText;
    }
}
