package com.brilatec.android.adbookfair.data;

/**
 * One tab of the tabbed exhibitors screen: its title, its type (which list it shows) and the
 * raw JSON value the tab is configured with ("" when none).
 */
public class TabbedExhibitor {
    private String name;
    private String type;
    private String value;

    /**
     * Keeps the three strings as given. No field has a setter, so a tab does not change once
     * built.
     */
    public TabbedExhibitor(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
